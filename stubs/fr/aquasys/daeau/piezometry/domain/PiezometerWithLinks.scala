// Stand-in for the maker's library fr.aquasys (not served): the piezometer model with its network links, as created from an Excel import.
package fr.aquasys.daeau.piezometry.domain

import fr.aquasys.daeau.station.links.network.StationNetwork
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JodaWrites, Json, OFormat, Writes}

case class PiezometerWithLinks(code: Option[String],
                               description: Option[String],
                               codeCommune: Option[String],
                               entranceFee: Option[Double],
                               networks: Option[Seq[StationNetwork]],
                               dateCreate: Option[DateTime],
                               dateUpdate: Option[DateTime],
                               codeUser: Option[String],
                               jobExecutionId: Option[Int])

object PiezometerWithLinks {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[PiezometerWithLinks] = Json.format[PiezometerWithLinks]
}
