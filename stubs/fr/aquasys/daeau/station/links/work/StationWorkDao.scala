// Stand-in for the maker's library fr.aquasys (not served): the station work DAO.
package fr.aquasys.daeau.station.links.work

trait StationWorkDao {
  def updateProfondeur(idStation: Int, depth: Double): Int
}
