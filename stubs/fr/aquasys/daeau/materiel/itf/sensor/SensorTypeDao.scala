// Stand-in for the maker's library fr.aquasys (not served): the sensor type DAO.
package fr.aquasys.daeau.materiel.itf.sensor

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.sensor.SensorType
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
    SQL"""select id from mat_capteurs_types where nom = $name
          and (cast($provider as integer) is null or fournisseur = $provider) order by id""".as(scalar[Int].*).headOption
  }

  override def createSensorType(t: SensorType, user: String): (Int, String) = database.withConnection { implicit c =>
    val id = SQL"insert into mat_capteurs_types(nom, fournisseur, loginmaj) values (${t.name}, ${t.provider}, $user) returning id"
      .as(scalar[Int].single)
    (id, "sensor type " + id + " created")
  }
}
