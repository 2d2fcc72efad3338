// Stand-in for the maker's library fr.aquasys (not served): the central channel type model.
package fr.aquasys.daeau.materiel.domain.model.central

import play.api.libs.json.{Json, OFormat}

case class CentralChannelType(voie: Option[String], centralType: Int)

object CentralChannelType {
  implicit val format: OFormat[CentralChannelType] = Json.format[CentralChannelType]
}
