// Stand-in for the maker's library fr.aquasys (not served): the sensor type DAO.
package fr.aquasys.daeau.materiel.itf.sensor

import fr.aquasys.daeau.materiel.domain.model.sensor.SensorType

trait SensorTypeDao {
  def findByName(name: String, provider: Option[Int]): Option[Int]

  /** (new id, message). */
  def createSensorType(sensorType: SensorType, user: String): (Int, String)
}
