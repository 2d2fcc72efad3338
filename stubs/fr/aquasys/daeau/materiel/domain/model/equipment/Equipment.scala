// Stand-in for the maker's library fr.aquasys (not served): equipments and their situations.
package fr.aquasys.daeau.materiel.domain.model.equipment

import anorm.SqlParser._
import anorm._
import fr.aquasys.daeau.materiel.domain.Input.EquipmentSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json._

case class Equipment(equipmentId: Int, serialNumber: Option[String], equipmentType: Option[Int], providerId: Option[Int])

object Equipment {
  implicit val equipmentFormat: OFormat[Equipment] = Json.format[Equipment]
}

case class EquipmentSituation(id: Int, siteCode: Option[Int], siteType: Option[Int], siteName: Option[String],
                              idEquipment: Int, statusCode: Option[Int], comment: Option[String],
                              situationDate: Option[DateTime], situationEndDate: Option[DateTime],
                              idContact: Option[Int], eventCode: Option[Int], jobExecutionId: Option[Int],
                              updateLogin: Option[String])

object EquipmentSituation {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val equipmentSituationFormat: OFormat[EquipmentSituation] = Json.format[EquipmentSituation]

  val equipmentRead: Reads[Int] = (JsPath \ "idEquipment").read[Int]
  val equipmentSituationRead: Reads[Int] = (JsPath \ "idSituation").read[Int]
  val equipmentIdRead: Reads[Int] = (JsPath \ "id").read[Int]

  val equipmentSituationTypeRead: Reads[(Int, Int)] = (
    (JsPath \ "siteCode").read[Int] and
      (JsPath \ "siteType").read[Int]).tupled

  val equipmentSituationInputRead: Reads[(Int, EquipmentSituationInput)] = (
    (JsPath \ "idSituation").read[Int] and
      (JsPath \ "situation").read[EquipmentSituationInput]).tupled

  def toEquipmentSituation(id: Int, input: EquipmentSituationInput): EquipmentSituation =
    EquipmentSituation(id, input.siteCode, input.siteType, input.siteName, input.idEquipment, input.statusCode,
      input.comment, input.situationDate, input.situationEndDate, input.idContact, input.eventCode,
      input.jobExecutionId, input.updateLogin)

  /** A row of mat_equipements_situations. */
  val parser: RowParser[EquipmentSituation] = (
    int("id") ~ get[Option[Int]]("codesite") ~ get[Option[Int]]("typesite") ~ get[Option[String]]("libellesite") ~
      int("idequipement") ~ get[Option[Int]]("codeetat") ~ get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datedebut") ~ get[Option[DateTime]]("datefin") ~ get[Option[Int]]("idcontact") ~
      get[Option[Int]]("codeevenement") ~ get[Option[Int]]("jobexecutionid") ~ get[Option[String]]("loginmaj")).map {
    case id ~ siteCode ~ siteType ~ siteName ~ idEquipment ~ statusCode ~ comment ~ situationDate ~ situationEndDate ~
      idContact ~ eventCode ~ jobExecutionId ~ updateLogin =>
      EquipmentSituation(id, siteCode, siteType, siteName, idEquipment, statusCode, comment, situationDate,
        situationEndDate, idContact, eventCode, jobExecutionId, updateLogin)
  }
}
