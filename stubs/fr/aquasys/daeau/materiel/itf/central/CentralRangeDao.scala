// Stand-in for the maker's library fr.aquasys (not served): the central range DAO.
package fr.aquasys.daeau.materiel.itf.central

import java.sql.Connection
import javax.inject.Inject

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.central.CentralRange
import play.api.db.Database

@ImplementedBy(classOf[AnormCentralRangeDao])
trait CentralRangeDao {
  /** Deletes every range of the central; returns the number of rows deleted. */
  def delete(centralId: Int): Int

  /** Returns the number of rows inserted. */
  def createWC(centralRanges: Seq[CentralRange])(implicit c: Connection): Int
}

class AnormCentralRangeDao @Inject()(database: Database) extends CentralRangeDao {
  override def delete(centralId: Int): Int = database.withConnection { implicit c =>
    SQL"delete from mat_centrales_range where idcentrale = $centralId".executeUpdate()
  }

  override def createWC(centralRanges: Seq[CentralRange])(implicit c: Connection): Int =
    centralRanges.map { r =>
      SQL"insert into mat_centrales_range(idcentrale, modetransmission) values (${r.centralId}, ${r.modetransmission})".executeUpdate()
    }.sum
}
