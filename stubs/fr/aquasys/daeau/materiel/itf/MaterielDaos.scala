// Stand-in for the maker's library fr.aquasys (not served): the DAOs of materiel types, setting rules, stations, campaigns and rights.
package fr.aquasys.daeau.materiel.itf

import java.sql.Connection
import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.Input.MaterielTypeInput
import fr.aquasys.daeau.materiel.domain.model.{MaterielCampaign, MaterielSettingRule, MaterielType}
import fr.aquasys.daeau.materiel.domain.output.MaterielsAssignatedOutput
import fr.aquasys.utils.MaterielUtils
import org.joda.time.DateTime
import play.api.db.Database

/** A materiel kind: its label, its table, its situations table and the columns the shared queries read. */
case class MaterielKind(label: String, table: String, situations: String, idColumn: String, serialColumn: String,
                        typeColumn: String, providerColumn: String)

/** The kinds and the SQL shared by their DAOs. Identifiers come only from the literals below. */
object MaterielKinds {
  val central = MaterielKind(MaterielUtils.centralTypeLabel, "mat_centrales", "mat_centrales_situations", "idcentrale", "numserie", "idtype", "idfournisseur")
  val sensor = MaterielKind(MaterielUtils.sensorTypeLabel, "mat_capteurs", "mat_capteurs_situations", "idcapteur", "numserie", "idtype", "idfournisseur")
  val powerSupply = MaterielKind(MaterielUtils.powerSupplyTypeLabel, "mat_alimentations", "mat_alimentations_situations", "idalimentation", "numserie", "idtype", "idfournisseur")
  val telecom = MaterielKind(MaterielUtils.telecomTypeLabel, "mat_telecoms", "mat_telecoms_situations", "idtelecom", "numserie", "idtype", "idfournisseur")
  val sim = MaterielKind(MaterielUtils.simTypeLabel, "mat_cartes_sim", "mat_cartes_sim_situations", "idcartesim", "identifiant", "idtypecartesim", "fournisseur")
  val equipment = MaterielKind(MaterielUtils.equipmentTypeLabel, "mat_equipements", "mat_equipements_situations", "idequipement", "numserie", "idtype", "idfournisseur")
  val various = MaterielKind(MaterielUtils.variousMaterielTypeLabel, "mat_divers", "mat_divers_situations", "iddivers", "numserie", "idtype", "idfournisseur")
  val subscription = MaterielKind(MaterielUtils.subscriptionTypeLabel, "mat_abonnements", "mat_abonnements_situations", "idabonnement", "numligne", "typeabonnement", "codeoperateur")

  val all: Seq[MaterielKind] = Seq(central, sensor, powerSupply, telecom, sim, equipment, various, subscription)

  /** id, serial number, type and provider of a materiel. */
  type Row = (Int, Option[String], Option[Int], Option[Int])

  private val rowParser: RowParser[Row] =
    (int("id") ~ get[Option[String]]("serial") ~ get[Option[Int]]("typ") ~ get[Option[Int]]("provider")).map {
      case id ~ serial ~ typ ~ provider => (id, serial, typ, provider)
    }

  /** The materiels of the kind whose situation on the piezometer of the event covers the date. */
  def byEvent(k: MaterielKind, eventId: Int, date: DateTime)(implicit c: Connection): Seq[Row] =
    SQL"""select distinct m.id, m.#${k.serialColumn} as serial, m.#${k.typeColumn} as typ, m.#${k.providerColumn} as provider
          from #${k.table} m join #${k.situations} s on s.#${k.idColumn} = m.id and s.typesite = 1
          join piezometres_evenements ev on ev.idpiezo = s.codesite
          where ev.id = $eventId and s.datedebut <= $date and (s.datefin is null or s.datefin >= $date) order by m.id"""
      .as(rowParser.*)

  /** The id of the materiel of the kind with that serial number, and that provider when given. */
  def bySerialNumber(k: MaterielKind, serialNumber: String, providerId: Option[Int])(implicit c: Connection): Option[Int] =
    (providerId match {
      case Some(provider) =>
        SQL"select id from #${k.table} where #${k.serialColumn} = $serialNumber and #${k.providerColumn} = $provider order by id"
      case None => SQL"select id from #${k.table} where #${k.serialColumn} = $serialNumber order by id"
    }).as(scalar[Int].*).headOption

  /**
   * Every materiel whose last situation (latest start) matches the condition on codesite and typesite,
   * which is written with the named parameters that `on` binds.
   */
  def lastSituationsWhere(condition: String, on: NamedParameter*)(implicit c: Connection): Seq[MaterielsAssignatedOutput] = {
    val union = all.zipWithIndex.map { case (k, i) =>
      s"""select cast({kind$i} as varchar) as materieltype, m.id as materielid, m.${k.serialColumn} as serialnumber,
          s.id as situationid, s.codesite, s.typesite, s.datedebut
          from ${k.table} m join ${k.situations} s on s.${k.idColumn} = m.id"""
    }.mkString(" union all ")
    val kinds = all.zipWithIndex.map { case (k, i) => NamedParameter(s"kind$i", k.label) }
    SQL(s"""select materieltype, materielid, serialnumber, codesite, typesite, datedebut from (
          select u.*, row_number() over (partition by materieltype, materielid
            order by datedebut desc nulls last, situationid desc) as rank from ($union) u) l
          where rank = 1 and $condition order by materieltype, materielid""")
      .on(kinds ++ on: _*)
      .as((str("materieltype") ~ int("materielid") ~ get[Option[String]]("serialnumber") ~ int("codesite") ~
        int("typesite") ~ get[Option[DateTime]]("datedebut")).map {
        case kind ~ id ~ serial ~ station ~ stationType ~ date =>
          MaterielsAssignatedOutput(kind, id, serial, station, stationType, date)
      }.*)
  }
}

@ImplementedBy(classOf[AnormMaterielTypeDao])
trait MaterielTypeDao {
  def get(category: String): Seq[MaterielType]

  def get(category: String, id: Int): Option[MaterielType]

  def getAll: Seq[MaterielType]

  /** @return the new id and the number of rows inserted */
  def create(materielType: MaterielTypeInput, category: String): (Int, Int)

  def update(materielType: MaterielType): Int

  def createAll(types: Seq[MaterielTypeInput], category: String, user: String): Int

  def getId(category: String, label: String): Option[Int]

  def exist(category: String, label: String): Boolean
}

class AnormMaterielTypeDao @Inject()(database: Database) extends MaterielTypeDao {
  private val parser: RowParser[MaterielType] = (int("code") ~ str("categorie") ~ str("libelle")).map {
    case id ~ category ~ label => MaterielType(id, category, label)
  }

  override def get(category: String): Seq[MaterielType] = database.withConnection { implicit c =>
    SQL"select * from mat_types where categorie = $category order by code".as(parser.*)
  }

  override def get(category: String, id: Int): Option[MaterielType] = database.withConnection { implicit c =>
    SQL"select * from mat_types where categorie = $category and code = $id".as(parser.singleOpt)
  }

  override def getAll: Seq[MaterielType] = database.withConnection { implicit c =>
    SQL"select * from mat_types order by categorie, code".as(parser.*)
  }

  /** Inserts under the given id, or else the next free code of the category. */
  private def createWC(materielType: MaterielTypeInput, category: String)(implicit c: Connection): (Int, Int) = {
    val id = materielType.id.getOrElse(
      SQL"select coalesce(max(code) + 1, 1) from mat_types where categorie = $category".as(scalar[Int].single))
    (id, SQL"insert into mat_types(categorie, code, libelle) values ($category, $id, ${materielType.label})".executeUpdate())
  }

  override def create(materielType: MaterielTypeInput, category: String): (Int, Int) = database.withTransaction { implicit c =>
    createWC(materielType, category)
  }

  private def updateWC(materielType: MaterielType)(implicit c: Connection): Int =
    SQL"""update mat_types set libelle = ${materielType.label}
          where categorie = ${materielType.category} and code = ${materielType.id}""".executeUpdate()

  override def update(materielType: MaterielType): Int = database.withConnection { implicit c =>
    updateWC(materielType)
  }

  /** Updates the label of a code the category already holds, and inserts the other types. */
  override def createAll(types: Seq[MaterielTypeInput], category: String, user: String): Int = database.withTransaction { implicit c =>
    types.map { t =>
      t.id.map(id => updateWC(MaterielType(id, category, t.label))).filter(_ > 0).getOrElse(createWC(t, category)._2)
    }.sum
  }

  override def getId(category: String, label: String): Option[Int] = database.withConnection { implicit c =>
    SQL"select code from mat_types where categorie = $category and libelle = $label order by code".as(scalar[Int].*).headOption
  }

  override def exist(category: String, label: String): Boolean = getId(category, label).isDefined
}

@ImplementedBy(classOf[AnormMaterielSettingRuleDao])
trait MaterielSettingRuleDao {
  def getAll: Seq[MaterielSettingRule]

  def create(rules: Seq[MaterielSettingRule], user: String): Int
}

class AnormMaterielSettingRuleDao @Inject()(database: Database) extends MaterielSettingRuleDao {
  override def getAll: Seq[MaterielSettingRule] = database.withConnection { implicit c =>
    SQL"select id, typemateriel, regle, valeur from mat_regles order by id".as(
      (int("id") ~ int("typemateriel") ~ str("regle") ~ get[Option[String]]("valeur")).map {
        case id ~ materielType ~ rule ~ value => MaterielSettingRule(Some(id), materielType, rule, value)
      }.*)
  }

  override def create(rules: Seq[MaterielSettingRule], user: String): Int = database.withTransaction { implicit c =>
    rules.map(rule =>
      SQL"""insert into mat_regles(typemateriel, regle, valeur, loginmaj)
            values (${rule.materielType}, ${rule.rule}, ${rule.value}, $user)""".executeUpdate()).sum
  }
}

@ImplementedBy(classOf[AnormMaterielDao])
trait MaterielDao {
  def getAllMaterielByStations(stationIds: Seq[Int], stationType: Int): Seq[MaterielsAssignatedOutput]
}

class AnormMaterielDao @Inject()(database: Database) extends MaterielDao {
  override def getAllMaterielByStations(stationIds: Seq[Int], stationType: Int): Seq[MaterielsAssignatedOutput] =
    database.withConnection { implicit c =>
      MaterielKinds.lastSituationsWhere("typesite = {stationType} and codesite in ({stationIds})",
        "stationType" -> stationType, "stationIds" -> stationIds)
    }
}

@ImplementedBy(classOf[AnormMaterielPiezometryCampaignDao])
trait MaterielPiezometryCampaignDao {
  def getPiezometryCampaignMateriels(idCampaign: Int): MaterielCampaign
}

class AnormMaterielPiezometryCampaignDao @Inject()(database: Database) extends MaterielPiezometryCampaignDao {
  override def getPiezometryCampaignMateriels(idCampaign: Int): MaterielCampaign = database.withConnection { implicit c =>
    MaterielCampaign(idCampaign, MaterielKinds.lastSituationsWhere(
      "typesite = 1 and codesite in (select idstation from campagnes_stations where idcampagne = {idCampaign})",
      "idCampaign" -> idCampaign))
  }
}

@com.google.inject.ImplementedBy(classOf[AnormAuthorizationMaterielDao])
trait AuthorizationMaterielDao {
  /**
   * Whether the user may see the materiel: an admin, a materiel administrated by the user's
   * contributor, or one whose last situation (situationTable, idColumn, materielColumn) is on a site
   * type that the user's habilitations cover.
   */
  def checkMateriel(id: Int, administrator: Option[Int], login: String, situationTable: String,
                    idColumn: String, materielColumn: String): Boolean

  /** Whether another materiel of that kind has the reference. */
  def checkReference(reference: String, materielKind: Int, id: Option[Int] = None): Boolean

  /** Whether the materiel of that kind label belongs to an equipment. */
  def isEquipment(materielTypeLabel: String, id: Int): Boolean
}
