// Stand-in for the maker's library fr.aquasys (not served): the station work DAO.
package fr.aquasys.daeau.station.links.work

import javax.inject.Inject

import anorm._
import com.google.inject.ImplementedBy
import play.api.db.Database

@ImplementedBy(classOf[AnormStationWorkDao])
trait StationWorkDao {
  def updateProfondeur(idStation: Int, depth: Double): Int
}

class AnormStationWorkDao @Inject()(database: Database) extends StationWorkDao {
  /** Sets the depth of the station's work; returns the number of rows updated. */
  override def updateProfondeur(idStation: Int, depth: Double): Int = database.withConnection { implicit c =>
    SQL"update stations_ouvrages set profondeur = $depth where idstation = $idStation".executeUpdate()
  }
}
