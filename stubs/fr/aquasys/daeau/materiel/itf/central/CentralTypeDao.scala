// Stand-in for the maker's library fr.aquasys (not served): the central type DAO.
package fr.aquasys.daeau.materiel.itf.central

import javax.inject.Inject

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.central.CentralType
import fr.aquasys.daeau.materiel.itf.TypeTables
import play.api.db.Database

@ImplementedBy(classOf[AnormCentralTypeDao])
trait CentralTypeDao {
  /** The type of that name, of that provider when one is given. */
  def findByName(name: String, provider: Option[Int]): Option[Int]

  /** (new id, message). */
  def createCentralType(centralType: CentralType, user: String): (Int, String)
}

class AnormCentralTypeDao @Inject()(database: Database) extends CentralTypeDao {
  override def findByName(name: String, provider: Option[Int]): Option[Int] = database.withConnection { implicit c =>
    TypeTables.findByName("mat_centrales_types", name, provider)
  }

  override def createCentralType(t: CentralType, user: String): (Int, String) = database.withConnection { implicit c =>
    TypeTables.create("mat_centrales_types", "central type", t.name, t.provider, user)
  }
}
