// Stand-in for the maker's library fr.aquasys (not served): the SIM-subscription link model.
package fr.aquasys.daeau.materiel.domain.model.sim

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JodaWrites, Json, OFormat, Writes}

case class SimSubscription(idSim: Int,
                           idsubscription: Int,
                           dateactivation: Option[DateTime],
                           datedesactivation: Option[DateTime],
                           commentaire: Option[String],
                           jobexecutionid: Option[Long],
                           updateDate: Option[DateTime],
                           updateLogin: Option[String],
                           administrator: Option[Int])

object SimSubscription {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[SimSubscription] = Json.format[SimSubscription]
}
