// Stand-in for the maker's library fr.aquasys (not served): the central type model.
package fr.aquasys.daeau.materiel.domain.model.central

import play.api.libs.json.{Json, OFormat}

case class CentralType(name: Option[String], provider: Option[Int])

object CentralType {
  implicit val format: OFormat[CentralType] = Json.format[CentralType]
}
