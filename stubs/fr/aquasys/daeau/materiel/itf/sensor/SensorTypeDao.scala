// Stand-in for the maker's library fr.aquasys (not served): the sensor type DAO.
package fr.aquasys.daeau.materiel.itf.sensor

import javax.inject.Inject

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.sensor.SensorType
import fr.aquasys.daeau.materiel.itf.TypeTables
import play.api.db.Database

@ImplementedBy(classOf[AnormSensorTypeDao])
trait SensorTypeDao {
  /** The type of that name, of that provider when one is given. */
  def findByName(name: String, provider: Option[Int]): Option[Int]

  /** (new id, message). */
  def createSensorType(sensorType: SensorType, user: String): (Int, String)
}

class AnormSensorTypeDao @Inject()(database: Database) extends SensorTypeDao {
  override def findByName(name: String, provider: Option[Int]): Option[Int] = database.withConnection { implicit c =>
    TypeTables.findByName("mat_capteurs_types", name, provider)
  }

  override def createSensorType(t: SensorType, user: String): (Int, String) = database.withConnection { implicit c =>
    TypeTables.create("mat_capteurs_types", "sensor type", t.name, t.provider, user)
  }
}
