// Stand-in for the maker's library fr.aquasys (not served): various materiels, their types and their situations.
package fr.aquasys.daeau.materiel.domain.model.variousMateriel

import fr.aquasys.daeau.materiel.domain.Input.{VariousMaterielInput, VariousSituationInput}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json._

case class VariousMateriel(id: Int, name: Option[String], serialNumber: Option[String], materielType: Option[Int],
                           providerId: Option[Int], administrator: Option[Int], reference: Option[String],
                           comment: Option[String], updateTime: Option[DateTime], updateUser: Option[String])

object VariousMateriel {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val variousMaterielFormat: OFormat[VariousMateriel] = Json.format[VariousMateriel]

  val variousMaterielRead: Reads[Int] = (JsPath \ "id").read[Int]

  val variousMaterielUserRead: Reads[(Int, String)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]).tupled

  val variousMaterielInputRead: Reads[(Int, String, VariousMaterielInput)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "variousMateriel").read[VariousMaterielInput]).tupled
}

/** kind: 1 pump, 2 counter (VariousMaterielType.pumpKind, counterKind), None any other. */
case class VariousMaterielType(materielType: Option[Int], name: Option[String], provider: Option[Int],
                               comment: Option[String], endDate: Option[DateTime], updateLogin: Option[String],
                               kind: Option[Int] = None)

object VariousMaterielType {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val variousMaterielTypeFormat: OFormat[VariousMaterielType] = Json.format[VariousMaterielType]

  val pumpKind = 1
  val counterKind = 2

  val inputRead: Reads[(String, VariousMaterielType)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "materielType").read[VariousMaterielType]).tupled
}

case class VariousSituation(id: Int, idVarious: Option[Int], siteCode: Option[Int], siteType: Option[Int],
                            siteName: Option[String], statusCode: Option[Int], comment: Option[String],
                            situationDate: Option[DateTime], situationEndDate: Option[DateTime],
                            eventCode: Option[Int], updateLogin: Option[String])

object VariousSituation {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val variousSituationFormat: OFormat[VariousSituation] = Json.format[VariousSituation]

  /** The site type of an exploitation: its situations have that site type and the exploitation id as site code. */
  val exploitationSiteType = 8

  val variousRead: Reads[Int] = (JsPath \ "idVarious").read[Int]
  val variousSituationRead: Reads[Int] = (JsPath \ "idSituation").read[Int]
  val variousIdRead: Reads[Int] = (JsPath \ "id").read[Int]

  val variousSituationTypeRead: Reads[(Int, Int)] = (
    (JsPath \ "siteCode").read[Int] and
      (JsPath \ "siteType").read[Int]).tupled

  val variousSituationInputRead: Reads[(Int, VariousSituationInput)] = (
    (JsPath \ "idSituation").read[Int] and
      (JsPath \ "situation").read[VariousSituationInput](VariousSituationInput.variousSituationInputFormat)).tupled

  def toVariousSituation(id: Int, input: VariousSituationInput): VariousSituation =
    VariousSituation(id, input.idVarious, input.siteCode, input.siteType, input.siteName, input.statusCode,
      input.comment, input.situationDate, input.situationEndDate, input.eventCode, input.updateLogin)
}
