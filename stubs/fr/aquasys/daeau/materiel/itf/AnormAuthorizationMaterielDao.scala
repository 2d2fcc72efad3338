// Stand-in for the maker's library fr.aquasys (not served): the Anorm implementation of the materiel rights.
package fr.aquasys.daeau.materiel.itf

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.aquasys.daeau.user.itf.{UserDao, UserHabilitationDao}
import play.api.db.Database

class AnormAuthorizationMaterielDao @Inject()(database: Database, userDao: UserDao,
                                              userHabilitationDao: UserHabilitationDao) extends AuthorizationMaterielDao {

  /** The situations tables (table, id column, materiel column) that checkMateriel may read: identifiers, never values. */
  private val situationTables = Set(
    ("mat_centrales_situations", "id", "idcentrale"), ("mat_capteurs_situations", "id", "idcapteur"),
    ("mat_alimentations_situations", "id", "idalimentation"), ("mat_telecoms_situations", "id", "idtelecom"),
    ("mat_cartes_sim_situations", "id", "idcartesim"), ("mat_abonnements_situations", "id", "idabonnement"),
    ("mat_equipements_situations", "id", "idequipement"), ("mat_divers_situations", "id", "iddivers"))

  /** The materiel tables that checkReference reads, by materiel kind: 4 various materiel. */
  private val referenceTables = Map(4 -> "mat_divers")

  private val habilitationSiteTypes = Map("PIEZO_ALL" -> 1, "PLUVIO_ALL" -> 2, "QUALITO_ALL" -> 3, "HYDRO_ALL" -> 4,
    "PRODUCTION_ALL" -> 5, "DISTRIBUTION_ALL" -> 6, "INSTALLATION_ALL" -> 7)

  override def checkMateriel(id: Int, administrator: Option[Int], login: String, situationTable: String,
                             idColumn: String, materielColumn: String): Boolean = {
    require(situationTables.contains((situationTable, idColumn, materielColumn)), s"Unknown situations table $situationTable")
    userDao.get(login) match {
      case None => false
      case Some(user) if user.isAdmin.contains("1") => true
      case Some(user) if administrator.exists(a => user.contributorCode.contains(a.toDouble)) => true
      case Some(_) =>
        val siteTypes = userHabilitationDao.getAll(login).flatMap(h => habilitationSiteTypes.get(h.habilitation))
        siteTypes.nonEmpty && database.withConnection { implicit c =>
          SQL"""select typesite from #$situationTable where #$materielColumn = $id
               order by datedebut desc nulls last, #$idColumn desc limit 1""".as(get[Option[Int]]("typesite").singleOpt)
        }.flatten.exists(siteTypes.contains)
    }
  }

  override def checkReference(reference: String, materielKind: Int, id: Option[Int]): Boolean = {
    val table = referenceTables(materielKind)
    database.withConnection { implicit c =>
      (id match {
        case Some(materielId) => SQL"select count(*) from #$table where reference = $reference and id <> $materielId"
        case None => SQL"select count(*) from #$table where reference = $reference"
      }).as(long(1).single) > 0
    }
  }

  override def isEquipment(materielTypeLabel: String, id: Int): Boolean = database.withConnection { implicit c =>
    SQL"select count(*) from mat_equipements_details where typemateriel = $materielTypeLabel and idmateriel = $id"
      .as(long(1).single) > 0
  }
}
