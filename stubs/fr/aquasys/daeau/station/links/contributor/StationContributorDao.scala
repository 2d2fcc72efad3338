// Stand-in for the maker's library fr.aquasys (not served): the station-contributor link DAO.
package fr.aquasys.daeau.station.links.contributor

import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormStationContributorDao])
trait StationContributorDao {
  def getContributorLinks(stationType: String, idStation: Int): Seq[StationContributorLink]

  /** Replaces the station's links by `links`; returns the number of rows written. */
  def setContributorLinks(stationType: String, idStation: Int, links: Seq[StationContributorLink]): Int
}

class AnormStationContributorDao @Inject()(database: Database) extends StationContributorDao {
  private val parser: RowParser[StationContributorLink] = (int("idstation") ~ get[Option[Long]]("idintervenant") ~
    get[Option[DateTime]]("datedebut") ~ get[Option[DateTime]]("datefin") ~ get[Option[String]]("commentaire") ~
    get[Option[Int]]("typeintervenant") ~ get[Option[String]]("referenceinterne")).map {
    case idStation ~ idContributor ~ start ~ end ~ comment ~ contributorType ~ reference =>
      StationContributorLink(idStation, idContributor, start, end, comment, contributorType, reference)
  }

  override def getContributorLinks(stationType: String, idStation: Int): Seq[StationContributorLink] = database.withConnection { implicit c =>
    SQL"select * from stations_intervenants where typestation = $stationType and idstation = $idStation order by id"
      .as(parser.*)
  }

  /** The links are written under `idStation`, whatever station they carry. */
  override def setContributorLinks(stationType: String, idStation: Int, links: Seq[StationContributorLink]): Int =
    database.withTransaction { implicit c =>
      SQL"delete from stations_intervenants where typestation = $stationType and idstation = $idStation".executeUpdate()
      links.map { l =>
        SQL"""insert into stations_intervenants(typestation, idstation, idintervenant, datedebut, datefin, commentaire,
              typeintervenant, referenceinterne) values ($stationType, $idStation, ${l.idContributor}, ${l.startDate},
              ${l.endDate}, ${l.comment}, ${l.contributorType}, ${l.internalReference})""".executeUpdate()
      }.sum
    }
}
