// Stand-in for the maker's library fr.aquasys (not served): the central type DAO.
package fr.aquasys.daeau.materiel.itf.central

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.central.CentralType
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
    SQL"""select id from mat_centrales_types where nom = $name
          and (cast($provider as integer) is null or fournisseur = $provider) order by id""".as(scalar[Int].*).headOption
  }

  override def createCentralType(t: CentralType, user: String): (Int, String) = database.withConnection { implicit c =>
    val id = SQL"insert into mat_centrales_types(nom, fournisseur, loginmaj) values (${t.name}, ${t.provider}, $user) returning id"
      .as(scalar[Int].single)
    (id, "central type " + id + " created")
  }
}
