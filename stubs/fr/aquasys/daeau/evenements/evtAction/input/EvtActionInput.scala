// Stand-in for the maker's library fr.aquasys (not served): the event action input.
package fr.aquasys.daeau.evenements.evtAction.input

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JodaWrites, Json, OFormat, Writes}

case class EvtActionInput(evtObjId: Int,
                          evtId: Option[Int],
                          fkEvtTypeRegle: Option[Int],
                          fkEvtEtatAction: Option[Int],
                          numMesure: Option[Double],
                          profondeur: Option[Double],
                          jobExecutionId: Option[Long],
                          updateLogin: Option[String],
                          actionDate: Option[DateTime])

object EvtActionInput {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[EvtActionInput] = Json.format[EvtActionInput]
}
