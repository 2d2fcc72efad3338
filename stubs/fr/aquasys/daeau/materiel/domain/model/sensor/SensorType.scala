// Stand-in for the maker's library fr.aquasys (not served): the sensor type model.
package fr.aquasys.daeau.materiel.domain.model.sensor

import play.api.libs.json.{Json, OFormat}

case class SensorType(name: Option[String], provider: Option[Int])

object SensorType {
  implicit val format: OFormat[SensorType] = Json.format[SensorType]
}
