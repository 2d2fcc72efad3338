// Stand-in for the maker's library fr.aquasys (not served): the JSON outputs of the materiel handlers.
package fr.aquasys.daeau.materiel.domain.output

import fr.aquasys.daeau.materiel.domain.model._
import fr.aquasys.daeau.materiel.domain.model.equipment.Equipment
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMateriel
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json._

/** One materiel of a kind (MaterielUtils' label) and the station its last situation is on. */
case class MaterielsAssignatedOutput(materielType: String, materielId: Int, serialNumber: Option[String],
                                     stationId: Int, stationType: Int, situationDate: Option[DateTime])

object MaterielsAssignatedOutput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites

  implicit val materielsAssignatedOutputFormat: OFormat[MaterielsAssignatedOutput] = Json.format[MaterielsAssignatedOutput]
}

/** The materiels of each kind present at a piezometer event. */
case class MaterielsOutput(centrals: Seq[Central], sensors: Seq[Sensor], powerSupplies: Seq[PowerSupply],
                           telecoms: Seq[Telecom], sims: Seq[Sim], equipments: Seq[Equipment],
                           variousMateriels: Seq[VariousMateriel], subscriptions: Seq[Subscription])

object MaterielsOutput {
  val materielsOutputFormat: OFormat[MaterielsOutput] = Json.format[MaterielsOutput]

  /** The event id and its date as epoch milliseconds. */
  val eventMaterielReads: Reads[(Int, Long)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "date").read[Long]).tupled
}

case class PictureOutput(path: String, name: String, size: Long, date: Long)

object PictureOutput {
  implicit val pictureOutputFormat: OFormat[PictureOutput] = Json.format[PictureOutput]
}

/** A various materiel with the equipment it belongs to, if any. */
case class VariousMaterielWithAssociationOutput(id: Int, name: Option[String], serialNumber: Option[String],
                                                materielType: Option[Int], providerId: Option[Int],
                                                administrator: Option[Int], reference: Option[String],
                                                idEquipment: Option[Int])

object VariousMaterielWithAssociationOutput {
  implicit val variousMaterielWithAssociationOutputFormat: OFormat[VariousMaterielWithAssociationOutput] =
    Json.format[VariousMaterielWithAssociationOutput]
}
