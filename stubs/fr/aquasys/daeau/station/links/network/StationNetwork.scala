// Stand-in for the maker's library fr.aquasys (not served): the station-network link model.
package fr.aquasys.daeau.station.links.network

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JodaWrites, Json, OFormat, Writes}

case class StationNetwork(idStation: Int, idNetwork: Option[Int], startDate: Option[DateTime], endDate: Option[DateTime])

object StationNetwork {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[StationNetwork] = Json.format[StationNetwork]
}
