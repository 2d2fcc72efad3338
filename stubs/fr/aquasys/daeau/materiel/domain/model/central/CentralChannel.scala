// Stand-in for the maker's library fr.aquasys (not served): the central channel model.
package fr.aquasys.daeau.materiel.domain.model.central

import play.api.libs.json.{Json, OFormat}

case class CentralChannel(centralId: Int,
                          channelId: Option[Int],
                          name: Option[String],
                          assignment: Option[String],
                          comment: Option[String],
                          remoteTransmission: Option[Boolean],
                          periodicity: Option[Int],
                          register: Option[String],
                          dataType: Option[String],
                          jobexecutionid: Option[Long])

object CentralChannel {
  implicit val format: OFormat[CentralChannel] = Json.format[CentralChannel]
}
