// Stand-in for the maker's library fr.aquasys (not served): the central channel DAO.
package fr.aquasys.daeau.materiel.itf.central

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.central.CentralChannel
import play.api.db.Database

@ImplementedBy(classOf[AnormCentralChannelDao])
trait CentralChannelDao {
  /** Id of the channel named `name` on central `centralId`. */
  def findByNameAndCentral(name: String, centralId: Int): Option[Int]

  /** (new id, message). */
  def create(centralChannel: CentralChannel, user: String): (Int, String)
}

class AnormCentralChannelDao @Inject()(database: Database) extends CentralChannelDao {
  override def findByNameAndCentral(name: String, centralId: Int): Option[Int] = database.withConnection { implicit c =>
    SQL"select id from mat_centrales_voies where nom = $name and idcentrale = $centralId order by id".as(scalar[Int].*).headOption
  }

  override def create(v: CentralChannel, user: String): (Int, String) = database.withConnection { implicit c =>
    val id = SQL"""insert into mat_centrales_voies(idcentrale, idvoie, nom, affectation, commentaire, teletransmission,
          periodicite, registre, typedonnee, jobexecutionid, loginmaj) values (${v.centralId}, ${v.channelId}, ${v.name},
          ${v.assignment}, ${v.comment}, ${v.remoteTransmission}, ${v.periodicity}, ${v.register}, ${v.dataType},
          ${v.jobexecutionid}, $user) returning id""".as(scalar[Int].single)
    (id, "central channel " + id + " created")
  }
}
