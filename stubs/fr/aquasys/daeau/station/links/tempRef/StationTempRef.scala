// Stand-in for the maker's library fr.aquasys (not served): the station temperature reference model.
package fr.aquasys.daeau.station.links.tempRef

import play.api.libs.json.{Json, OFormat}

case class StationTempRef(idStation: Long)

object StationTempRef {
  implicit val format: OFormat[StationTempRef] = Json.format[StationTempRef]
}
