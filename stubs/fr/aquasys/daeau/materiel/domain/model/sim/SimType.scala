// Stand-in for the maker's library fr.aquasys (not served): the SIM type model.
package fr.aquasys.daeau.materiel.domain.model.sim

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JodaWrites, Json, OFormat, Writes}

case class SimType(id: Option[Int],
                   name: Option[String],
                   provider: Option[Int],
                   comment: Option[String],
                   updateDate: Option[DateTime],
                   updateLogin: Option[String],
                   code: Option[String],
                   manufacturer: Option[Int],
                   reference: Option[String],
                   jobExecutionId: Option[Long])

object SimType {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[SimType] = Json.format[SimType]
}
