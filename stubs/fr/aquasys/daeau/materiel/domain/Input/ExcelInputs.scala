// Stand-in for the maker's library fr.aquasys (not served): the materiel inputs written by the Excel import.
package fr.aquasys.daeau.materiel.domain.Input

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JodaWrites, Json, OFormat, Writes}

case class TelecomInput(id: Option[Int],
                        telecomType: Option[Int],
                        serialNumber: Option[String],
                        providerId: Option[Int],
                        administrator: Option[Int],
                        comment: Option[String],
                        purchaseDate: Option[DateTime],
                        jobExecutionId: Option[Long])

object TelecomInput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[TelecomInput] = Json.format[TelecomInput]
}

case class SensorInput(id: Option[Int],
                       sensorType: Option[Int],
                       serialNumber: Option[String],
                       providerId: Option[Int],
                       administrator: Option[Int],
                       comment: Option[String],
                       purchaseDate: Option[DateTime],
                       jobExecutionId: Option[Long])

object SensorInput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[SensorInput] = Json.format[SensorInput]
}

case class CentralInput(id: Option[Int],
                        centralType: Option[Int],
                        serialNumber: Option[String],
                        providerId: Option[Int],
                        administrator: Option[Int],
                        comment: Option[String],
                        purchaseDate: Option[DateTime],
                        jobExecutionId: Option[Long])

object CentralInput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[CentralInput] = Json.format[CentralInput]
}

case class PowerSupplyInput(id: Option[Int],
                            powerSupplyType: Option[Int],
                            serialNumber: Option[String],
                            providerId: Option[Int],
                            administrator: Option[Int],
                            comment: Option[String],
                            purchaseDate: Option[DateTime],
                            jobExecutionId: Option[Long])

object PowerSupplyInput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[PowerSupplyInput] = Json.format[PowerSupplyInput]
}

case class SubscriptionInput(id: Option[Int],
                             idManager: Option[Int],
                             idNetwork: Option[Int],
                             numLine: Option[String],
                             numPath: Option[String],
                             operatorCode: Option[Int],
                             subscriptiontype: Option[Int],
                             openDate: Option[DateTime],
                             closeDate: Option[DateTime],
                             comment: Option[String],
                             jobExecutionId: Option[Long],
                             updateDate: Option[DateTime],
                             updateLogin: Option[String])

object SubscriptionInput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[SubscriptionInput] = Json.format[SubscriptionInput]
}

case class SimInput(id: Option[Int],
                    identifiant: Option[String],
                    commentaire: Option[String],
                    idTypecarteSim: Option[Int],
                    dateactivation: Option[DateTime],
                    datedesactivation: Option[DateTime],
                    explicationdesactivation: Option[String],
                    telephone: Option[String],
                    fournisseur: Option[Int],
                    updateDate: Option[DateTime],
                    updateLogin: Option[String],
                    loginreferent: Option[String],
                    administrator: Option[Int],
                    datedachat: Option[DateTime],
                    idnetwork: Option[Int],
                    jobexecutionid: Option[Long])

object SimInput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[SimInput] = Json.format[SimInput]
}

case class SimSituationInput(fkStation: Option[Int],
                             fkEstType: Option[Int],
                             commentEstimatedStation: Option[String],
                             idSim: Int,
                             fkCodeState: Option[Int],
                             comment: Option[String],
                             beginning: Option[DateTime],
                             ending: Option[DateTime],
                             beginningProgrammed: Option[DateTime],
                             endingProgrammed: Option[DateTime],
                             jobExecutionId: Option[Int],
                             updateLogin: Option[String])

object SimSituationInput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[SimSituationInput] = Json.format[SimSituationInput]
}

case class SubscriptionSituationInput(fkStation: Option[Int],
                                      fkEstType: Option[Int],
                                      commentEstimatedStation: Option[String],
                                      idsubscription: Int,
                                      fkCodeState: Option[Int],
                                      comment: Option[String],
                                      beginning: Option[DateTime],
                                      ending: Option[DateTime],
                                      beginningProgrammed: Option[DateTime],
                                      endingProgrammed: Option[DateTime],
                                      jobExecutionId: Option[Int],
                                      updateLogin: Option[String])

object SubscriptionSituationInput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[SubscriptionSituationInput] = Json.format[SubscriptionSituationInput]
}

case class EquipmentMaterielDetailInput(idEquipment: Int,
                                        materielType: String,
                                        idMateriel: Int,
                                        jobExecutionId: Option[Long])

object EquipmentMaterielDetailInput {
  implicit val format: OFormat[EquipmentMaterielDetailInput] = Json.format[EquipmentMaterielDetailInput]
}
