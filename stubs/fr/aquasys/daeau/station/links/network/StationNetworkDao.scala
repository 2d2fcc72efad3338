// Stand-in for the maker's library fr.aquasys (not served): the station-network link DAO.
package fr.aquasys.daeau.station.links.network

trait StationNetworkDao {
  def getNetworks(stationType: String, idStation: Int): Seq[StationNetwork]

  /** Replaces the station's network links by `networks`; returns the number of rows written. */
  def updateNetworks(stationType: String, idStation: Int, networks: Seq[StationNetwork]): Int
}
