// Stand-in for the maker's library fr.aquasys (not served): materiel types, setting rules, campaign materiels and the materiels of each kind.
package fr.aquasys.daeau.materiel.domain.model

import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMaterielType
import fr.aquasys.daeau.materiel.domain.output.MaterielsAssignatedOutput
import fr.aquasys.utils.MaterielUtils
import play.api.libs.functional.syntax._
import play.api.libs.json._

/** A type of a category (situation states, materiel types, telecom types…). */
case class MaterielType(id: Int, category: String, label: String)

object MaterielType {
  implicit val materielTypeFormat: OFormat[MaterielType] = Json.format[MaterielType]

  val materielTypeRead: Reads[Int] = (JsPath \ "id").read[Int]

  val materielTypeUserRead: Reads[(MaterielType, String)] = (
    (JsPath \ "materielType").read[MaterielType] and
      (JsPath \ "user").read[String]).tupled

  val materielidUserRead: Reads[(Int, String)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]).tupled

  val inputRead: Reads[(String, VariousMaterielType)] = VariousMaterielType.inputRead

  val variousMaterielTypeLabel: String = MaterielUtils.variousMaterielTypeLabel
}

case class MaterielSettingRule(id: Option[Int], materielType: Int, rule: String, value: Option[String])

object MaterielSettingRule {
  implicit val materielSettingRuleFormat: OFormat[MaterielSettingRule] = Json.format[MaterielSettingRule]
}

/** The materiels whose last situation is on a station of a piezometry campaign. */
case class MaterielCampaign(idCampaign: Int, materiels: Seq[MaterielsAssignatedOutput])

object MaterielCampaign {
  val materielCampaignFormat: OFormat[MaterielCampaign] = Json.format[MaterielCampaign]
}
