/*
 * Declares read access to equipment situations, either all of them or filtered by site, plus
 * reading and creating equipment pictures. Guice injects the Anorm-backed implementation wherever
 * no other binding is set.
 */
package dao.itf.equipment.assignment

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.equipment.assignment.AnormEquipmentInstallationAssignmentDao
import domain.EquipmentPicture
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentSituation

@ImplementedBy(classOf[AnormEquipmentInstallationAssignmentDao])
trait EquipmentInstallationAssignmentDao {
  def getAll: Seq[EquipmentSituation]
  def get(id: Int): Option[EquipmentSituation]

  def getInstallationAssignements(siteId: Int): Seq[EquipmentSituation]
  def getInstallationAssignement(id: Int, siteId: Int): Option[EquipmentSituation]

  def getEquipmentPicturesId(id: Int): Seq[EquipmentPicture]
  def getEquipmentsPictures: Seq[EquipmentPicture]

  def createEquipmentPicture(equipmentPicture: EquipmentPicture): (Int, Int)
  /**
   * Variant of createEquipmentPicture that runs on the caller's implicit connection, so the insert
   * can join work the caller already has open on it.
   */
  def createEquipmentPictureWC(equipmentPicture: EquipmentPicture)(implicit c: Connection): (Int, Int)
}
