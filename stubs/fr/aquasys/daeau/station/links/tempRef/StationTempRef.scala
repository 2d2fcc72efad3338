// Stand-in for the maker's library fr.aquasys (not served): the station temperature reference model.
package fr.aquasys.daeau.station.links.tempRef

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JodaWrites, Json, OFormat, Writes}

case class StationTempRef(idStation: Long, startDate: DateTime)

object StationTempRef {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[StationTempRef] = Json.format[StationTempRef]
}
