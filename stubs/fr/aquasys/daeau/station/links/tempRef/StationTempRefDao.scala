// Stand-in for the maker's library fr.aquasys (not served): the station temperature reference DAO.
package fr.aquasys.daeau.station.links.tempRef

import java.sql.Connection
import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm._
import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationTempRefDao])
trait StationTempRefDao {
  /** Writes `refs` for the station and closes its older references; returns the number of rows written. */
  def setTempRefsAndCloseOlderWC(stationType: String, idStation: Int, refs: Seq[StationTempRef])(implicit c: Connection): Int
}

class AnormStationTempRefDao @Inject()() extends StationTempRefDao {
  /** Each reference gives the station's open references that began before it an end at its start, then is written. */
  override def setTempRefsAndCloseOlderWC(stationType: String, idStation: Int, refs: Seq[StationTempRef])(implicit c: Connection): Int =
    refs.map { ref =>
      SQL"""update stations_temperatures_references set datefin = ${ref.startDate}
            where typestation = $stationType and idstation = $idStation and datefin is null and datedebut < ${ref.startDate}"""
        .executeUpdate()
      SQL"""insert into stations_temperatures_references(typestation, idstation, datedebut)
            values ($stationType, $idStation, ${ref.startDate})""".executeUpdate()
    }.sum
}
