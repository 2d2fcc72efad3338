// Stand-in for the maker's library fr.aquasys (not served): the station-contributor link DAO.
package fr.aquasys.daeau.station.links.contributor

trait StationContributorDao {
  def getContributorLinks(stationType: String, idStation: Int): Seq[StationContributorLink]

  /** Replaces the station's links by `links`; returns the number of rows written. */
  def setContributorLinks(stationType: String, idStation: Int, links: Seq[StationContributorLink]): Int
}
