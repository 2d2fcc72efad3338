// Stand-in for the maker's library fr.aquasys (not served): the piezometer DAO.
package fr.aquasys.daeau.piezometry.itf

import java.sql.Connection
import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.piezometry.domain.{PiezometerLight, PiezometerWithLinks}
import play.api.db.Database

@ImplementedBy(classOf[AnormPiezometerDaeau])
trait PiezometerDaeau {
  /** The piezometer whose BSS code is `bss` or whose code is `newBss`. */
  def findPiezoByBssOrNewBss(bss: String, newBss: String): Option[PiezometerLight]

  /** (new id, message); None when nothing was inserted. */
  def insert(piezometer: PiezometerWithLinks, user: String): Option[(Int, String)]

  def updateLocalisationAndAdressWC(id: Int, localisation: String, address: String, c: Connection): Int

  def updateContact(id: Int, contactId: Int): Int
}

class AnormPiezometerDaeau @Inject()(database: Database) extends PiezometerDaeau {

  private val parser: RowParser[PiezometerLight] =
    (int("id") ~ str("code") ~ get[Option[String]]("nom") ~ get[Option[String]]("nature")).map {
      case id ~ code ~ name ~ nature => PiezometerLight(id, code, name, nature)
    }

  override def findPiezoByBssOrNewBss(bss: String, newBss: String): Option[PiezometerLight] = database.withConnection { implicit c =>
    SQL"""select id, coalesce(code, codebss) as code, nom, nature from piezometres
          where codebss = $bss or code = $newBss order by id""".as(parser.*).headOption
  }

  /** Inserts the piezometer and its network links (station type PIEZOMETRY). */
  override def insert(p: PiezometerWithLinks, user: String): Option[(Int, String)] = database.withTransaction { implicit c =>
    val id = SQL"""insert into piezometres(code, nom, codecommune, droitentree, datecreation, datemaj, loginmaj, jobexecutionid)
          values (${p.code}, ${p.description}, ${p.codeCommune}, ${p.entranceFee}, ${p.dateCreate}, ${p.dateUpdate},
          ${p.codeUser.getOrElse(user): String}, ${p.jobExecutionId}) returning id""".as(scalar[Int].singleOpt)
    id.map { newId =>
      p.networks.getOrElse(Nil).foreach { n =>
        SQL"""insert into stations_reseaux(typestation, idstation, idreseau, datedebut, datefin)
              values ('PIEZOMETRY', $newId, ${n.idNetwork}, ${n.startDate}, ${n.endDate})""".executeUpdate()
      }
      (newId, "piezometer " + newId + " created")
    }
  }

  override def updateLocalisationAndAdressWC(id: Int, localisation: String, address: String, c: Connection): Int =
    SQL"update piezometres set localisation = $localisation, adresse = $address where id = $id".executeUpdate()(c)

  override def updateContact(id: Int, contactId: Int): Int = database.withConnection { implicit c =>
    SQL"update piezometres set idcontact = $contactId where id = $id".executeUpdate()
  }
}
