// Stand-in for the maker's library fr.aquasys (not served): the various materiel DAOs.
package fr.aquasys.daeau.materiel.itf.variousMateriel

import java.sql.Connection
import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy

import fr.aquasys.daeau.materiel.domain.Input.{VariousMaterielInput, VariousSituationInput}
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.{VariousMateriel, VariousMaterielType, VariousSituation}
import fr.aquasys.daeau.materiel.domain.output.VariousMaterielWithAssociationOutput
import fr.aquasys.daeau.materiel.itf.MaterielKinds
import fr.aquasys.utils.MaterielUtils
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormMaterielVariousMaterielDao])
trait MaterielVariousMaterielDao {
  def getAllVariousMateriels(withEquipment: Boolean): Seq[VariousMaterielWithAssociationOutput]

  def getAllVariousMateriels(contributorCode: Double, login: String, withEquipment: Boolean): Seq[VariousMaterielWithAssociationOutput]

  def getAllVariousMaterielsBySiteType(siteTypes: Seq[Int]): Seq[VariousMaterielWithAssociationOutput]

  /** The other materiels of the equipments these materiels belong to. */
  def getAllVariousMaterielLinked(ids: Seq[Int]): Seq[VariousMaterielWithAssociationOutput]

  def getVariousMateriel(id: Int): Option[VariousMateriel]

  def getVariousMaterielsWithType(idType: Int): Seq[VariousMateriel]

  /** @return the new id and the number of rows inserted */
  def createVariousMateriel(variousMateriel: VariousMaterielInput): (Int, Int)

  def createVariousMaterielWithConnection(variousMateriel: VariousMaterielInput)(implicit c: Connection): (Int, Int)

  def updateVariousMateriel(id: Int, variousMateriel: VariousMaterielInput): Int

  def deleteVariousMateriel(id: Int): Int

  def findBySerialNumber(serialNumber: String, providerId: Option[Int]): Option[Int]

  def getExploitationPumps(idExploitation: Int): Seq[VariousMateriel]

  def getExploitationCounters(idExploitation: Int): Seq[VariousMateriel]

  def getExploitationVariousMats(idExploitation: Int): Seq[VariousMateriel]

  def getAllVariousMaterielByEvent(eventId: Int, date: DateTime): Seq[VariousMateriel]
}

@ImplementedBy(classOf[AnormVariousMaterielTypeDao])
trait VariousMaterielTypeDao {
  def getAllVariousMaterielTypes: Seq[VariousMaterielType]

  def getVariousMaterielType(id: Int): Option[VariousMaterielType]

  /** @return the new id and the number of rows inserted */
  def createVariousMaterielType(materielType: VariousMaterielType, user: String): (Int, Int)

  def updateVariousMaterielType(materielType: VariousMaterielType, user: String): Int

  def deleteVariousMaterielType(id: Int): Int

  /** Gives the type an end date. */
  def closeType(id: Int, user: String): Int

  def findByName(name: String, provider: Option[Int]): Option[Int]
}

@ImplementedBy(classOf[AnormVariousSituationDao])
trait VariousSituationDao {
  def getVariousSituations(idVarious: Int): Seq[VariousSituation]

  def getVariousSituation(id: Int): Option[VariousSituation]

  def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[VariousSituation]

  def getLastVariousSituation(siteCode: Int, siteType: Int): Seq[VariousSituation]

  def getLastVariousSituation(idVarious: Int): Option[VariousSituation]

  def getAllLastSituation: Seq[VariousSituation]

  def getAllAuthorizeLastSituationBySiteType(siteTypes: Seq[Int]): Seq[VariousSituation]

  def getAllAuthorizeLastSituation(contributorCode: Double, login: String): Seq[VariousSituation]

  /** The last situations of the other materiels of the equipments these materiels belong to. */
  def getVariousSituationLinked(idsVarious: Seq[Int]): Seq[VariousSituation]

  def getExploitationLastSituation(idExploitation: Int): Seq[VariousSituation]

  /** @return the new id and the number of rows inserted */
  def create(situation: VariousSituationInput): (Int, Int)

  def createAll(situations: Seq[VariousSituationInput]): Int

  def update(situation: VariousSituation): Int

  def delete(id: Int): Int
}

/** The last situation of each various materiel: the one of the latest start date. */
object VariousSituationQueries {
  val lastSituations: String = "select distinct on (iddivers) * from mat_divers_situations where iddivers is not null " +
    "order by iddivers, datedebut desc nulls last, id desc"

  val label: String = MaterielUtils.variousMaterielTypeLabel
}

class AnormMaterielVariousMaterielDao @Inject()(database: Database) extends MaterielVariousMaterielDao {
  import VariousSituationQueries._

  private val columns = "d.id, d.nom, d.numserie, d.idtype, d.idfournisseur, d.gestionnaire, d.reference, d.commentaire, d.datemaj, d.loginmaj"

  private val parser: RowParser[VariousMateriel] = Macro.parser[VariousMateriel]("id", "nom", "numserie", "idtype",
    "idfournisseur", "gestionnaire", "reference", "commentaire", "datemaj", "loginmaj")

  private val associationParser: RowParser[VariousMaterielWithAssociationOutput] =
    Macro.parser[VariousMaterielWithAssociationOutput]("id", "nom", "numserie", "idtype", "idfournisseur",
      "gestionnaire", "reference", "idequipement")

  private val withEquipmentColumn = columns + ", (select min(e.idequipement) from mat_equipements_details e " +
    "where e.typemateriel = {label} and e.idmateriel = d.id) as idequipement"

  private def associations(where: String, params: NamedParameter*): Seq[VariousMaterielWithAssociationOutput] =
    database.withConnection { implicit c =>
      SQL(s"select $withEquipmentColumn from mat_divers d $where order by d.id")
        .on(params :+ ("label" -> label: NamedParameter): _*).as(associationParser.*)
    }

  private val outOfEquipment = "({withEquipment} or not exists (select 1 from mat_equipements_details e " +
    "where e.typemateriel = {label} and e.idmateriel = d.id))"

  override def getAllVariousMateriels(withEquipment: Boolean): Seq[VariousMaterielWithAssociationOutput] =
    associations(s"where $outOfEquipment", "withEquipment" -> withEquipment)

  override def getAllVariousMateriels(contributorCode: Double, login: String, withEquipment: Boolean): Seq[VariousMaterielWithAssociationOutput] =
    associations(s"where d.gestionnaire = {contributor} and $outOfEquipment",
      "contributor" -> contributorCode, "withEquipment" -> withEquipment)

  override def getAllVariousMaterielsBySiteType(siteTypes: Seq[Int]): Seq[VariousMaterielWithAssociationOutput] =
    if (siteTypes.isEmpty) Seq() else
      associations(s"join ($lastSituations) s on s.iddivers = d.id where s.typesite in ({siteTypes})", "siteTypes" -> siteTypes)

  override def getAllVariousMaterielLinked(ids: Seq[Int]): Seq[VariousMaterielWithAssociationOutput] =
    if (ids.isEmpty) Seq() else
      associations("where d.id not in ({ids}) and exists (select 1 from mat_equipements_details e1 " +
        "join mat_equipements_details e2 on e2.idequipement = e1.idequipement where e1.typemateriel = {label} " +
        "and e1.idmateriel = d.id and e2.typemateriel = {label} and e2.idmateriel in ({ids}))", "ids" -> ids)

  override def getVariousMateriel(id: Int): Option[VariousMateriel] = database.withConnection { implicit c =>
    SQL"select #$columns from mat_divers d where d.id = $id".as(parser.singleOpt)
  }

  override def getVariousMaterielsWithType(idType: Int): Seq[VariousMateriel] = database.withConnection { implicit c =>
    SQL"select #$columns from mat_divers d where d.idtype = $idType order by d.id".as(parser.*)
  }

  override def createVariousMateriel(variousMateriel: VariousMaterielInput): (Int, Int) =
    database.withConnection { implicit c => createVariousMaterielWithConnection(variousMateriel) }

  override def createVariousMaterielWithConnection(v: VariousMaterielInput)(implicit c: Connection): (Int, Int) = {
    val id = SQL"""insert into mat_divers (nom, numserie, idtype, idfournisseur, gestionnaire, reference, commentaire,
         datemaj, loginmaj, jobexecutionid) values (${v.name}, ${v.serialNumber}, ${v.materielType}, ${v.providerId},
         ${v.administrator}, ${v.reference}, ${v.comment}, ${v.updateTime}, ${v.updateUser}, ${v.jobExecutionId})
         returning id""".as(int("id").single)
    (id, 1)
  }

  override def updateVariousMateriel(id: Int, v: VariousMaterielInput): Int = database.withConnection { implicit c =>
    SQL"""update mat_divers set nom = ${v.name}, numserie = ${v.serialNumber}, idtype = ${v.materielType},
         idfournisseur = ${v.providerId}, gestionnaire = ${v.administrator}, reference = ${v.reference},
         commentaire = ${v.comment}, datemaj = ${v.updateTime}, loginmaj = ${v.updateUser} where id = $id""".executeUpdate()
  }

  override def deleteVariousMateriel(id: Int): Int = database.withConnection { implicit c =>
    SQL"delete from mat_divers where id = $id".executeUpdate()
  }

  override def findBySerialNumber(serialNumber: String, providerId: Option[Int]): Option[Int] =
    database.withConnection { implicit c => MaterielKinds.bySerialNumber(MaterielKinds.various, serialNumber, providerId) }

  private def onExploitation(idExploitation: Int, kind: Option[Int]): Seq[VariousMateriel] =
    database.withConnection { implicit c =>
      val natureFilter = kind.map(_ => "and t.nature = {kind}").getOrElse("")
      SQL(s"""select $columns from mat_divers d join ($lastSituations) s on s.iddivers = d.id
           left join mat_divers_types t on t.id = d.idtype
           where s.typesite = {type} and s.codesite = {exploitation} $natureFilter order by d.id""")
        .on(Seq[NamedParameter]("type" -> VariousSituation.exploitationSiteType, "exploitation" -> idExploitation) ++
          kind.map(k => "kind" -> k: NamedParameter): _*).as(parser.*)
    }

  override def getExploitationPumps(idExploitation: Int): Seq[VariousMateriel] =
    onExploitation(idExploitation, Some(VariousMaterielType.pumpKind))

  override def getExploitationCounters(idExploitation: Int): Seq[VariousMateriel] =
    onExploitation(idExploitation, Some(VariousMaterielType.counterKind))

  override def getExploitationVariousMats(idExploitation: Int): Seq[VariousMateriel] = onExploitation(idExploitation, None)

  override def getAllVariousMaterielByEvent(eventId: Int, date: DateTime): Seq[VariousMateriel] =
    database.withConnection { implicit c =>
      SQL"""select #$columns from mat_divers d where exists (select 1 from mat_divers_situations s
           join piezometres_evenements ev on ev.idpiezo = s.codesite where ev.id = $eventId and s.iddivers = d.id
           and s.typesite = 1 and s.datedebut <= $date and (s.datefin is null or s.datefin >= $date)) order by d.id"""
        .as(parser.*)
    }
}

class AnormVariousMaterielTypeDao @Inject()(database: Database) extends VariousMaterielTypeDao {
  private val parser: RowParser[VariousMaterielType] = Macro.parser[VariousMaterielType]("id", "nom", "idfournisseur",
    "commentaire", "datefin", "loginmaj", "nature")

  override def getAllVariousMaterielTypes: Seq[VariousMaterielType] = database.withConnection { implicit c =>
    SQL"select * from mat_divers_types order by id".as(parser.*)
  }

  override def getVariousMaterielType(id: Int): Option[VariousMaterielType] = database.withConnection { implicit c =>
    SQL"select * from mat_divers_types where id = $id".as(parser.singleOpt)
  }

  override def createVariousMaterielType(t: VariousMaterielType, user: String): (Int, Int) =
    database.withConnection { implicit c =>
      val id = SQL"""insert into mat_divers_types (nom, idfournisseur, commentaire, datefin, loginmaj, nature)
           values (${t.name}, ${t.provider}, ${t.comment}, ${t.endDate}, $user, ${t.kind}) returning id""".as(int("id").single)
      (id, 1)
    }

  override def updateVariousMaterielType(t: VariousMaterielType, user: String): Int = database.withConnection { implicit c =>
    SQL"""update mat_divers_types set nom = ${t.name}, idfournisseur = ${t.provider}, commentaire = ${t.comment},
         datefin = ${t.endDate}, loginmaj = $user, nature = ${t.kind} where id = ${t.materielType}""".executeUpdate()
  }

  override def deleteVariousMaterielType(id: Int): Int = database.withConnection { implicit c =>
    SQL"delete from mat_divers_types where id = $id".executeUpdate()
  }

  override def closeType(id: Int, user: String): Int = database.withConnection { implicit c =>
    SQL"update mat_divers_types set datefin = now(), loginmaj = $user where id = $id".executeUpdate()
  }

  override def findByName(name: String, provider: Option[Int]): Option[Int] = database.withConnection { implicit c =>
    (provider match {
      case Some(p) => SQL"select id from mat_divers_types where nom = $name and idfournisseur = $p"
      case None => SQL"select id from mat_divers_types where nom = $name"
    }).as(int("id").*).headOption
  }
}

class AnormVariousSituationDao @Inject()(database: Database) extends VariousSituationDao {
  import VariousSituationQueries._

  private val parser: RowParser[VariousSituation] = Macro.parser[VariousSituation]("id", "iddivers", "codesite",
    "typesite", "libellesite", "codeetat", "commentaire", "datedebut", "datefin", "codeevenement", "loginmaj")

  private def last(where: String, params: NamedParameter*): Seq[VariousSituation] = database.withConnection { implicit c =>
    SQL(s"select s.* from ($lastSituations) s $where order by s.iddivers").on(params: _*).as(parser.*)
  }

  override def getVariousSituations(idVarious: Int): Seq[VariousSituation] = database.withConnection { implicit c =>
    SQL"select * from mat_divers_situations where iddivers = $idVarious order by datedebut, id".as(parser.*)
  }

  override def getVariousSituation(id: Int): Option[VariousSituation] = database.withConnection { implicit c =>
    SQL"select * from mat_divers_situations where id = $id".as(parser.singleOpt)
  }

  override def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[VariousSituation] =
    database.withConnection { implicit c =>
      SQL"""select * from mat_divers_situations where codeevenement = $eventId and typesite = $stationType
           and codesite = $stationId order by id""".as(parser.*)
    }

  override def getLastVariousSituation(siteCode: Int, siteType: Int): Seq[VariousSituation] =
    last("where s.codesite = {code} and s.typesite = {type}", "code" -> siteCode, "type" -> siteType)

  override def getLastVariousSituation(idVarious: Int): Option[VariousSituation] =
    last("where s.iddivers = {id}", "id" -> idVarious).headOption

  override def getAllLastSituation: Seq[VariousSituation] = last("")

  override def getAllAuthorizeLastSituationBySiteType(siteTypes: Seq[Int]): Seq[VariousSituation] =
    if (siteTypes.isEmpty) Seq() else last("where s.typesite in ({types})", "types" -> siteTypes)

  override def getAllAuthorizeLastSituation(contributorCode: Double, login: String): Seq[VariousSituation] =
    last("join mat_divers d on d.id = s.iddivers where d.gestionnaire = {contributor}", "contributor" -> contributorCode)

  override def getVariousSituationLinked(idsVarious: Seq[Int]): Seq[VariousSituation] =
    if (idsVarious.isEmpty) Seq() else
      last("where s.iddivers not in ({ids}) and exists (select 1 from mat_equipements_details e1 " +
        "join mat_equipements_details e2 on e2.idequipement = e1.idequipement where e1.typemateriel = {label} " +
        "and e1.idmateriel = s.iddivers and e2.typemateriel = {label} and e2.idmateriel in ({ids}))",
        "ids" -> idsVarious, "label" -> label)

  override def getExploitationLastSituation(idExploitation: Int): Seq[VariousSituation] =
    last("where s.typesite = {type} and s.codesite = {code}", "type" -> VariousSituation.exploitationSiteType,
      "code" -> idExploitation)

  private def insert(s: VariousSituationInput)(implicit c: Connection): Int =
    SQL"""insert into mat_divers_situations (iddivers, codesite, typesite, libellesite, codeetat, commentaire, datedebut,
         datefin, codeevenement, loginmaj) values (${s.idVarious}, ${s.siteCode}, ${s.siteType}, ${s.siteName},
         ${s.statusCode}, ${s.comment}, ${s.situationDate}, ${s.situationEndDate}, ${s.eventCode}, ${s.updateLogin})
         returning id""".as(int("id").single)

  override def create(situation: VariousSituationInput): (Int, Int) =
    database.withConnection { implicit c => (insert(situation), 1) }

  override def createAll(situations: Seq[VariousSituationInput]): Int = database.withTransaction { implicit c =>
    situations.map(insert).size
  }

  override def update(s: VariousSituation): Int = database.withConnection { implicit c =>
    SQL"""update mat_divers_situations set iddivers = ${s.idVarious}, codesite = ${s.siteCode}, typesite = ${s.siteType},
         libellesite = ${s.siteName}, codeetat = ${s.statusCode}, commentaire = ${s.comment}, datedebut = ${s.situationDate},
         datefin = ${s.situationEndDate}, codeevenement = ${s.eventCode}, loginmaj = ${s.updateLogin}
         where id = ${s.id}""".executeUpdate()
  }

  override def delete(id: Int): Int = database.withConnection { implicit c =>
    SQL"delete from mat_divers_situations where id = $id".executeUpdate()
  }
}
