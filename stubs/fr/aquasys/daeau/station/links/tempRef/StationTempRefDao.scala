// Stand-in for the maker's library fr.aquasys (not served): the station temperature reference DAO.
package fr.aquasys.daeau.station.links.tempRef

import java.sql.Connection

trait StationTempRefDao {
  /** Writes `refs` for the station and closes its older references; returns the number of rows written. */
  def setTempRefsAndCloseOlderWC(stationType: String, idStation: Int, refs: Seq[StationTempRef])(implicit c: Connection): Int
}
