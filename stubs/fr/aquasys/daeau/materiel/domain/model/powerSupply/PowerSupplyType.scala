// Stand-in for the maker's library fr.aquasys (not served): the power supply type model.
package fr.aquasys.daeau.materiel.domain.model.powerSupply

import play.api.libs.json.{Json, OFormat}

case class PowerSupplyType(name: Option[String], provider: Option[Int])

object PowerSupplyType {
  implicit val format: OFormat[PowerSupplyType] = Json.format[PowerSupplyType]
}
