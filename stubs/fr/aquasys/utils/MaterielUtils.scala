// Stand-in for the maker's library fr.aquasys (not served): labels of the materiel kinds.
package fr.aquasys.utils

object MaterielUtils {
  val centralTypeLabel = "CENTRAL"
  val sensorTypeLabel = "SENSOR"
  val powerSupplyTypeLabel = "POWER_SUPPLY"
  val telecomTypeLabel = "TELECOM"
  val simTypeLabel = "SIM"
  val variousMaterielTypeLabel = "VARIOUS"
  val equipmentTypeLabel = "EQUIPMENT"
  val subscriptionTypeLabel = "SUBSCRIPTION"
}
