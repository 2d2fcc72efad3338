// Stand-in for the maker's library fr.aquasys (not served): the power supply type DAO.
package fr.aquasys.daeau.materiel.itf.powerSupply

import javax.inject.Inject

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupplyType
import fr.aquasys.daeau.materiel.itf.TypeTables
import play.api.db.Database

@ImplementedBy(classOf[AnormPowerSupplyTypeDao])
trait PowerSupplyTypeDao {
  /** The type of that name, of that provider unless the provider is 0 (none). */
  def findByName(name: String, provider: Int): Option[Int]

  def existByName(name: String): Boolean

  /** (new id, message). */
  def createPowerSupplyType(powerSupplyType: PowerSupplyType, user: String): (Int, String)
}

class AnormPowerSupplyTypeDao @Inject()(database: Database) extends PowerSupplyTypeDao {
  override def findByName(name: String, provider: Int): Option[Int] = database.withConnection { implicit c =>
    TypeTables.findByName("mat_alimentations_types", name, Some(provider).filter(_ != 0))
  }

  override def existByName(name: String): Boolean = findByName(name, 0).isDefined

  override def createPowerSupplyType(t: PowerSupplyType, user: String): (Int, String) = database.withConnection { implicit c =>
    TypeTables.create("mat_alimentations_types", "power supply type", t.name, t.provider, user)
  }
}
