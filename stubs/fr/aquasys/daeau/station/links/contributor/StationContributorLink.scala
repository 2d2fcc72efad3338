// Stand-in for the maker's library fr.aquasys (not served): the station-contributor link model.
package fr.aquasys.daeau.station.links.contributor

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JodaWrites, Json, OFormat, Writes}

case class StationContributorLink(idStation: Int,
                                  idContributor: Option[Long],
                                  startDate: Option[DateTime],
                                  endDate: Option[DateTime],
                                  comment: Option[String],
                                  contributorType: Option[Int],
                                  internalReference: Option[String])

object StationContributorLink {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[StationContributorLink] = Json.format[StationContributorLink]
}
