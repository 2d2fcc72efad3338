// Stand-in for the maker's library fr.aquasys (not served): the station-network link DAO.
package fr.aquasys.daeau.station.links.network

import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormStationNetworkDao])
trait StationNetworkDao {
  def getNetworks(stationType: String, idStation: Int): Seq[StationNetwork]

  /** Replaces the station's network links by `networks`; returns the number of rows written. */
  def updateNetworks(stationType: String, idStation: Int, networks: Seq[StationNetwork]): Int
}

class AnormStationNetworkDao @Inject()(database: Database) extends StationNetworkDao {

  private val parser: RowParser[StationNetwork] =
    (int("idstation") ~ get[Option[Int]]("idreseau") ~ get[Option[DateTime]]("datedebut") ~ get[Option[DateTime]]("datefin")).map {
      case idStation ~ idNetwork ~ startDate ~ endDate => StationNetwork(idStation, idNetwork, startDate, endDate)
    }

  override def getNetworks(stationType: String, idStation: Int): Seq[StationNetwork] = database.withConnection { implicit c =>
    SQL"""select idstation, idreseau, datedebut, datefin from stations_reseaux
          where typestation = $stationType and idstation = $idStation""".as(parser.*)
  }

  override def updateNetworks(stationType: String, idStation: Int, networks: Seq[StationNetwork]): Int = database.withTransaction { implicit c =>
    SQL"delete from stations_reseaux where typestation = $stationType and idstation = $idStation".executeUpdate()
    networks.map { n =>
      SQL"""insert into stations_reseaux(typestation, idstation, idreseau, datedebut, datefin)
            values ($stationType, $idStation, ${n.idNetwork}, ${n.startDate}, ${n.endDate})""".executeUpdate()
    }.sum
  }
}
