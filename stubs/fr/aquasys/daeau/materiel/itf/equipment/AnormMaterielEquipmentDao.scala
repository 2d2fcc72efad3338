// Stand-in for the maker's library fr.aquasys (not served): the Anorm equipment DAO.
package fr.aquasys.daeau.materiel.itf.equipment

import java.sql.Connection
import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import fr.aquasys.daeau.materiel.domain.Input.{EquipmentInput, EquipmentMaterielDetailInput}
import fr.aquasys.daeau.materiel.domain.model.equipment.Equipment
import fr.aquasys.daeau.materiel.itf.MaterielKinds
import org.joda.time.DateTime
import play.api.db.Database

class AnormMaterielEquipmentDao @Inject()(database: Database) extends MaterielEquipmentDao {

  private val parser: RowParser[Equipment] =
    (int("id") ~ get[Option[String]]("numserie") ~ get[Option[Int]]("idtype") ~ get[Option[Int]]("idfournisseur")).map {
      case id ~ serialNumber ~ equipmentType ~ providerId => Equipment(id, serialNumber, equipmentType, providerId)
    }

  /** The equipments whose situation on the event's piezometer covers the date. */
  override def getAllByEvent(eventId: Int, date: DateTime): Seq[Equipment] = database.withConnection { implicit c =>
    MaterielKinds.byEvent(MaterielKinds.equipment, eventId, date).map((Equipment.apply _).tupled)
  }

  override def getBySerialNumber(serialNumber: String, equipmentType: Int): Option[Equipment] = database.withConnection { implicit c =>
    SQL"select id, numserie, idtype, idfournisseur from mat_equipements where numserie = $serialNumber and idtype = $equipmentType"
      .as(parser.*).headOption
  }

  override def createEquipmentWC(e: EquipmentInput, user: Option[String], date: Option[DateTime])(implicit c: Connection): (Int, Int) = {
    val id = SQL"""insert into mat_equipements(idtype, centraleintegree, capteurintegre, telecomintegre, alimentationintegree,
          diversintegre, commentaire, dateachat, dureegarantie, datefabrication, idfournisseur, numserie, gestionnaire,
          datemaj, loginmaj, simintegree, reference, dureeapprovisionnement, idfabricant, idreseau, jobexecutionid)
          values (${e.idEquipmentType}, ${e.centralIntegrated}, ${e.sensorIntegrated}, ${e.telecomIntegrated},
          ${e.powerSupplyIntegrated}, ${e.variousMatIntegrated}, ${e.comment}, ${e.purchaseDate}, ${e.warrantyTimeMonth},
          ${e.manufacturingDate}, ${e.providerId}, ${e.serialNumber}, ${e.administrator}, ${date.orElse(e.updateDate)},
          ${user.orElse(e.updateLogin)}, ${e.simIntegrated}, ${e.reference}, ${e.supplyDuration}, ${e.manufacturerId},
          ${e.idNetwork}, ${e.jobexecutionid}) returning id""".as(scalar[Int].single)
    (id, 1)
  }

  override def insertEquipmentDetailWC(d: EquipmentMaterielDetailInput)(implicit c: Connection): Int =
    SQL"""insert into mat_equipements_details(idequipement, typemateriel, idmateriel, jobexecutionid)
          values (${d.idEquipment}, ${d.materielType}, ${d.idMateriel}, ${d.jobExecutionId})""".executeUpdate()

  override def update(id: Int, e: EquipmentInput, user: String): Int = database.withConnection { implicit c =>
    SQL"""update mat_equipements set idtype = ${e.idEquipmentType}, centraleintegree = ${e.centralIntegrated},
          capteurintegre = ${e.sensorIntegrated}, telecomintegre = ${e.telecomIntegrated},
          alimentationintegree = ${e.powerSupplyIntegrated}, diversintegre = ${e.variousMatIntegrated},
          commentaire = ${e.comment}, dateachat = ${e.purchaseDate}, dureegarantie = ${e.warrantyTimeMonth},
          datefabrication = ${e.manufacturingDate}, idfournisseur = ${e.providerId}, numserie = ${e.serialNumber},
          gestionnaire = ${e.administrator}, datemaj = ${DateTime.now()}, loginmaj = $user, simintegree = ${e.simIntegrated},
          reference = ${e.reference}, dureeapprovisionnement = ${e.supplyDuration}, idfabricant = ${e.manufacturerId},
          idreseau = ${e.idNetwork} where id = $id""".executeUpdate()
  }
}
