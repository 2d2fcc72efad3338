// Stand-in for the maker's library fr.aquasys (not served): the equipment DAOs.
package fr.aquasys.daeau.materiel.itf.equipment

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.Input.{EquipmentInput, EquipmentMaterielDetailInput, EquipmentSituationInput}
import fr.aquasys.daeau.materiel.domain.model.equipment.{Equipment, EquipmentSituation}
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormMaterielEquipmentDao])
trait MaterielEquipmentDao {
  def getAllByEvent(eventId: Int, date: DateTime): Seq[Equipment]

  def getBySerialNumber(serialNumber: String, equipmentType: Int): Option[Equipment]

  /** @return the new id and the number of rows inserted */
  def createEquipmentWC(equipment: EquipmentInput, user: Option[String], date: Option[DateTime])(implicit c: Connection): (Int, Int)

  def insertEquipmentDetailWC(detail: EquipmentMaterielDetailInput)(implicit c: Connection): Int

  def update(id: Int, equipment: EquipmentInput, user: String): Int
}

@ImplementedBy(classOf[AnormEquipmentSituationDao])
trait EquipmentSituationDao {
  def getSituations(idEquipment: Int): Seq[EquipmentSituation]

  def getSituation(id: Int): Option[EquipmentSituation]

  def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[EquipmentSituation]

  def getLastSituation(idEquipment: Int): Option[EquipmentSituation]

  def getLastSituation(siteCode: Int, siteType: Int): Seq[EquipmentSituation]

  def getAllLastSituation: Seq[EquipmentSituation]

  def getAllAuthorizeLastSituation(contributorCode: Double, login: String): Seq[EquipmentSituation]

  /** @return the new id and the number of rows inserted */
  def create(situation: EquipmentSituationInput): (Int, Int)

  def createWC(situation: EquipmentSituationInput)(implicit c: Connection): (Int, Int)

  def update(situation: EquipmentSituation): Int

  def delete(id: Int): Int

  /** The number of equipments that hold this asset number with another serial number. */
  def checkNoImmo(noImmo: Option[String], serialNumber: String, idEquipment: Option[Int], equipmentType: Option[Int]): Option[Int]

  /** Gives each situation of the equipment that has no end date the start of its next situation as end date. */
  def fillEmptySituation(idEquipment: Int, jobExecutionId: Int): Int
}
