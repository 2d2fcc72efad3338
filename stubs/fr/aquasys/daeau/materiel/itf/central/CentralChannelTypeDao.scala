// Stand-in for the maker's library fr.aquasys (not served): the central channel type DAO.
package fr.aquasys.daeau.materiel.itf.central

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.central.CentralChannelType
import play.api.db.Database

@ImplementedBy(classOf[AnormCentralChannelTypeDao])
trait CentralChannelTypeDao {
  /** The channel type `voie` of the central type `centralType`. */
  def findByName(voie: String, centralType: Int): Option[Int]

  /** (new id, message). */
  def create(centralChannelType: CentralChannelType): (Int, String)
}

class AnormCentralChannelTypeDao @Inject()(database: Database) extends CentralChannelTypeDao {
  override def findByName(voie: String, centralType: Int): Option[Int] = database.withConnection { implicit c =>
    SQL"select id from mat_centrales_voies_types where voie = $voie and idtypecentrale = $centralType order by id"
      .as(scalar[Int].*).headOption
  }

  override def create(t: CentralChannelType): (Int, String) = database.withConnection { implicit c =>
    val id = SQL"insert into mat_centrales_voies_types(voie, idtypecentrale) values (${t.voie}, ${t.centralType}) returning id"
      .as(scalar[Int].single)
    (id, "central channel type " + id + " created")
  }
}
