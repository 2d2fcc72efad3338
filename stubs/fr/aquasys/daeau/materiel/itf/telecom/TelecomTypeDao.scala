// Stand-in for the maker's library fr.aquasys (not served): the telecom type DAO.
package fr.aquasys.daeau.materiel.itf.telecom

import javax.inject.Inject

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomType
import fr.aquasys.daeau.materiel.itf.TypeTables
import play.api.db.Database

@ImplementedBy(classOf[AnormTelecomTypeDao])
trait TelecomTypeDao {
  /** The type of that name, of that provider when one is given. */
  def findByName(name: String, provider: Option[Int]): Option[Int]

  /** (new id, message). */
  def createTelecomType(telecomType: TelecomType, user: String): (Int, String)
}

class AnormTelecomTypeDao @Inject()(database: Database) extends TelecomTypeDao {
  override def findByName(name: String, provider: Option[Int]): Option[Int] = database.withConnection { implicit c =>
    TypeTables.findByName("mat_telecoms_types", name, provider)
  }

  override def createTelecomType(t: TelecomType, user: String): (Int, String) = database.withConnection { implicit c =>
    TypeTables.create("mat_telecoms_types", "telecom type", t.name, t.provider, user)
  }
}
