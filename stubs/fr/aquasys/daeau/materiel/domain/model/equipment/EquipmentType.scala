// Stand-in for the maker's library fr.aquasys (not served): the equipment type model.
package fr.aquasys.daeau.materiel.domain.model.equipment

import play.api.libs.json.{Json, OFormat}

case class EquipmentType(name: Option[String], provider: Option[Int], telecomType: Option[Int])

object EquipmentType {
  implicit val format: OFormat[EquipmentType] = Json.format[EquipmentType]
}
