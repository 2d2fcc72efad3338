// Stand-in for the maker's library fr.aquasys (not served): the inputs of the materiel handlers.
package fr.aquasys.daeau.materiel.domain.Input

import fr.aquasys.daeau.referentials.contact.Contact
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json._

case class MaterielTypeInput(id: Option[Int], label: String)

object MaterielTypeInput {
  implicit val materielTypeInputFormat: OFormat[MaterielTypeInput] = Json.format[MaterielTypeInput]

  /** The type, the category ("field") it goes in, and the user. */
  val typeRead: Reads[(MaterielTypeInput, String, String)] = (
    (JsPath \ "materielType").read[MaterielTypeInput] and
      (JsPath \ "field").read[String] and
      (JsPath \ "user").read[String]).tupled

  val typesRead: Reads[(Seq[MaterielTypeInput], String)] = (
    (JsPath \ "types").read[Seq[MaterielTypeInput]] and
      (JsPath \ "user").read[String]).tupled
}

case class EquipmentPictureFileUpload(name: String, content: String, equipmentId: Int, location: String, comment: Option[String])

object EquipmentPictureFileUpload {
  implicit val equipmentPictureFileUploadWrite: OFormat[EquipmentPictureFileUpload] = Json.format[EquipmentPictureFileUpload]
}

case class EquipmentSituationInput(siteCode: Option[Int], siteType: Option[Int], siteName: Option[String],
                                   idEquipment: Int, statusCode: Option[Int], comment: Option[String],
                                   situationDate: Option[DateTime], situationEndDate: Option[DateTime],
                                   idContact: Option[Int], eventCode: Option[Int], jobExecutionId: Option[Int],
                                   updateLogin: Option[String])

object EquipmentSituationInput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val equipmentSituationInputFormat: OFormat[EquipmentSituationInput] = Json.format[EquipmentSituationInput]
}

case class EquipmentInput(id: Option[Int], idEquipmentType: Option[Int], centralIntegrated: Option[Boolean],
                          sensorIntegrated: Option[Boolean], telecomIntegrated: Option[Boolean],
                          powerSupplyIntegrated: Option[Boolean], variousMatIntegrated: Option[Boolean],
                          comment: Option[String], purchaseDate: Option[DateTime], warrantyTimeMonth: Option[Int],
                          manufacturingDate: Option[DateTime], providerId: Option[Int], serialNumber: Option[String],
                          administrator: Option[Int], updateDate: Option[DateTime], updateLogin: Option[String],
                          simIntegrated: Option[Boolean], reference: Option[String], supplyDuration: Option[Int],
                          manufacturerId: Option[Int], idNetwork: Option[Int], jobexecutionid: Option[Long])

object EquipmentInput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val equipmentInputFormat: OFormat[EquipmentInput] = Json.format[EquipmentInput]
}

/** An equipment as the equipment form sends it. */
case class EquipmentWithMaterielsInput(equipment: EquipmentInput)

object EquipmentWithMaterielsInput {
  implicit val equipmentWithMaterielsInputFormat: OFormat[EquipmentWithMaterielsInput] = Json.format[EquipmentWithMaterielsInput]
}

/** What the disconnected mode sends: the contact, the survey answer, the equipment, two pictures and the situation. */
case class EquipmentSituationDisconnectedInput(isCreateContact: Option[Boolean], contactToCreate: Option[Contact],
                                               contactToUpdate: Option[Contact], cmsWaterSurveyAnswer: Option[String],
                                               materiels: Option[EquipmentWithMaterielsInput],
                                               equipmentPictureContrat: Option[EquipmentPictureFileUpload],
                                               equipmentPictureFileUpload: Option[EquipmentPictureFileUpload],
                                               situation: EquipmentSituationInput)

object EquipmentSituationDisconnectedInput {
  implicit val equipmentSituationDisconnectedInputFormat: OFormat[EquipmentSituationDisconnectedInput] =
    Json.format[EquipmentSituationDisconnectedInput]

  /** The user and, beside it in the same message, the disconnected input. */
  implicit val userDisconnectedRead: Reads[(String, EquipmentSituationDisconnectedInput)] = (
    (JsPath \ "user").read[String] and
      JsPath.read[EquipmentSituationDisconnectedInput]).tupled
}

case class VariousMaterielInput(id: Option[Int], name: Option[String], serialNumber: Option[String],
                                materielType: Option[Int], providerId: Option[Int], administrator: Option[Int],
                                reference: Option[String], comment: Option[String], updateTime: Option[DateTime],
                                updateUser: Option[String], jobExecutionId: Option[Long])

object VariousMaterielInput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val variousMaterielInputFormat: OFormat[VariousMaterielInput] = Json.format[VariousMaterielInput]

  val variousInputRead: Reads[(String, VariousMaterielInput)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "variousMateriel").read[VariousMaterielInput]).tupled
}

case class VariousSituationInput(idVarious: Option[Int], siteCode: Option[Int], siteType: Option[Int],
                                 siteName: Option[String], statusCode: Option[Int], comment: Option[String],
                                 situationDate: Option[DateTime], situationEndDate: Option[DateTime],
                                 eventCode: Option[Int], updateLogin: Option[String])

object VariousSituationInput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  val variousSituationInputFormat: OFormat[VariousSituationInput] = Json.format[VariousSituationInput]

  val readList: Reads[Seq[VariousSituationInput]] = Reads.seq(variousSituationInputFormat)
}
