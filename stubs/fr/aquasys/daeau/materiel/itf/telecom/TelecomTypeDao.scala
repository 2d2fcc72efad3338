// Stand-in for the maker's library fr.aquasys (not served): the telecom type DAO.
package fr.aquasys.daeau.materiel.itf.telecom

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomType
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
    SQL"""select id from mat_telecoms_types where nom = $name
          and (cast($provider as integer) is null or fournisseur = $provider) order by id""".as(scalar[Int].*).headOption
  }

  override def createTelecomType(t: TelecomType, user: String): (Int, String) = database.withConnection { implicit c =>
    val id = SQL"insert into mat_telecoms_types(nom, fournisseur, loginmaj) values (${t.name}, ${t.provider}, $user) returning id"
      .as(scalar[Int].single)
    (id, "telecom type " + id + " created")
  }
}
