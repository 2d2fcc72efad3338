// Stand-in for the maker's library fr.aquasys (not served): the materiels of each kind as the by-event lookups answer them.
package fr.aquasys.daeau.materiel.domain.model

import play.api.libs.json.{Json, OFormat}

case class Central(id: Int, serialNumber: Option[String], centralType: Option[Int], providerId: Option[Int])

object Central {
  implicit val centralFormat: OFormat[Central] = Json.format[Central]
}

case class Sensor(id: Int, serialNumber: Option[String], sensorType: Option[Int], providerId: Option[Int])

object Sensor {
  implicit val sensorFormat: OFormat[Sensor] = Json.format[Sensor]
}

case class PowerSupply(id: Int, serialNumber: Option[String], powerSupplyType: Option[Int], providerId: Option[Int])

object PowerSupply {
  implicit val powerSupplyFormat: OFormat[PowerSupply] = Json.format[PowerSupply]
}

case class Telecom(id: Int, serialNumber: Option[String], telecomType: Option[Int], providerId: Option[Int])

object Telecom {
  implicit val telecomFormat: OFormat[Telecom] = Json.format[Telecom]
}

case class Sim(id: Int, serialNumber: Option[String], simType: Option[Int], providerId: Option[Int])

object Sim {
  implicit val simFormat: OFormat[Sim] = Json.format[Sim]
}

case class Subscription(id: Int, numLine: Option[String], subscriptionType: Option[Int], operatorCode: Option[Int])

object Subscription {
  implicit val subscriptionFormat: OFormat[Subscription] = Json.format[Subscription]
}
