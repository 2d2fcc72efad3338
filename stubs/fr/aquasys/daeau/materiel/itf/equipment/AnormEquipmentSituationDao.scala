// Stand-in for the maker's library fr.aquasys (not served): the equipment situations DAO over PostgreSQL.
package fr.aquasys.daeau.materiel.itf.equipment

import java.sql.Connection
import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.daeau.materiel.domain.Input.EquipmentSituationInput
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentSituation
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentSituation.parser
import play.api.db.Database

/** The last situation of an equipment is the one that starts latest (the highest id among equal starts). */
class AnormEquipmentSituationDao @Inject()(database: Database) extends EquipmentSituationDao {

  override def getSituations(idEquipment: Int): Seq[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"select * from mat_equipements_situations where idequipement = $idEquipment order by datedebut, id".as(parser.*)
  }

  override def getSituation(id: Int): Option[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"select * from mat_equipements_situations where id = $id".as(parser.singleOpt)
  }

  override def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[EquipmentSituation] =
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements_situations
            where codeevenement = $eventId and typesite = $stationType and codesite = $stationId order by datedebut, id"""
        .as(parser.*)
    }

  override def getLastSituation(idEquipment: Int): Option[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_equipements_situations where idequipement = $idEquipment
          order by datedebut desc nulls last, id desc limit 1""".as(parser.singleOpt)
  }

  /** The last situations that lie on that site, so the equipments that are there now. */
  override def getLastSituation(siteCode: Int, siteType: Int): Seq[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"""select * from (select distinct on (idequipement) * from mat_equipements_situations
            order by idequipement, datedebut desc nulls last, id desc) last
          where codesite = $siteCode and typesite = $siteType order by idequipement""".as(parser.*)
  }

  override def getAllLastSituation: Seq[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"""select distinct on (idequipement) * from mat_equipements_situations
          order by idequipement, datedebut desc nulls last, id desc""".as(parser.*)
  }

  /** The last situation of each equipment whose administrator is that contributor. */
  override def getAllAuthorizeLastSituation(contributorCode: Double, login: String): Seq[EquipmentSituation] =
    database.withConnection { implicit c =>
      SQL"""select distinct on (s.idequipement) s.* from mat_equipements_situations s
            join mat_equipements e on e.id = s.idequipement
            where e.gestionnaire = $contributorCode
            order by s.idequipement, s.datedebut desc nulls last, s.id desc""".as(parser.*)
    }

  override def create(situation: EquipmentSituationInput): (Int, Int) = database.withConnection { implicit c =>
    createWC(situation)
  }

  override def createWC(situation: EquipmentSituationInput)(implicit c: Connection): (Int, Int) = {
    val id = SQL"""insert into mat_equipements_situations (idequipement, codesite, typesite, libellesite, codeetat,
          commentaire, datedebut, datefin, idcontact, codeevenement, jobexecutionid, loginmaj)
          values (${situation.idEquipment}, ${situation.siteCode}, ${situation.siteType}, ${situation.siteName},
          ${situation.statusCode}, ${situation.comment}, ${situation.situationDate}, ${situation.situationEndDate},
          ${situation.idContact}, ${situation.eventCode}, ${situation.jobExecutionId}, ${situation.updateLogin})
          returning id""".as(scalar[Int].single)
    (id, 1)
  }

  override def update(situation: EquipmentSituation): Int = database.withConnection { implicit c =>
    SQL"""update mat_equipements_situations set idequipement = ${situation.idEquipment}, codesite = ${situation.siteCode},
          typesite = ${situation.siteType}, libellesite = ${situation.siteName}, codeetat = ${situation.statusCode},
          commentaire = ${situation.comment}, datedebut = ${situation.situationDate},
          datefin = ${situation.situationEndDate}, idcontact = ${situation.idContact},
          codeevenement = ${situation.eventCode}, jobexecutionid = ${situation.jobExecutionId},
          loginmaj = ${situation.updateLogin}
          where id = ${situation.id}""".executeUpdate()
  }

  override def delete(id: Int): Int = database.withConnection { implicit c =>
    SQL"delete from mat_equipements_situations where id = $id".executeUpdate()
  }

  /** The asset number is the equipment's reference; the equipment given is left out, and the type, when given, restricts. */
  override def checkNoImmo(noImmo: Option[String], serialNumber: String, idEquipment: Option[Int],
                           equipmentType: Option[Int]): Option[Int] = database.withConnection { implicit c =>
    SQL"""select count(*) from mat_equipements where reference = $noImmo and numserie is distinct from $serialNumber
          and ($idEquipment is null or id <> $idEquipment) and ($equipmentType is null or idtype = $equipmentType)"""
      .as(scalar[Int].singleOpt)
  }

  /** The situations of that equipment left open get the start of its next situation as end date. */
  override def fillEmptySituation(idEquipment: Int, jobExecutionId: Int): Int = database.withConnection { implicit c =>
    SQL"""update mat_equipements_situations s set datefin = (select min(n.datedebut) from mat_equipements_situations n
            where n.idequipement = s.idequipement and n.datedebut > s.datedebut)
          where s.idequipement = $idEquipment and s.datefin is null
            and exists (select 1 from mat_equipements_situations n
              where n.idequipement = s.idequipement and n.datedebut > s.datedebut)""".executeUpdate()
  }
}
