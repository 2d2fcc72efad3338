// Stand-in for the maker's library fr.aquasys (not served): the central range model.
package fr.aquasys.daeau.materiel.domain.model.central

import play.api.libs.json.{Json, OFormat}

case class CentralRange(centralId: Int, modetransmission: Option[Int])

object CentralRange {
  implicit val format: OFormat[CentralRange] = Json.format[CentralRange]
}
