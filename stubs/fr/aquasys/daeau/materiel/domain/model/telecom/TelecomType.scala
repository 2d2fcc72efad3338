// Stand-in for the maker's library fr.aquasys (not served): the telecom type model.
package fr.aquasys.daeau.materiel.domain.model.telecom

import play.api.libs.json.{Json, OFormat}

case class TelecomType(name: Option[String], provider: Option[Int])

object TelecomType {
  implicit val format: OFormat[TelecomType] = Json.format[TelecomType]
}
