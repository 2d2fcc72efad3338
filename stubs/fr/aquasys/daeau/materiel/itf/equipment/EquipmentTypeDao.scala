// Stand-in for the maker's library fr.aquasys (not served): the equipment type DAO.
package fr.aquasys.daeau.materiel.itf.equipment

import java.sql.Connection

import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentType

trait EquipmentTypeDao {
  def findByName(name: String, provider: Option[Int]): Option[Int]

  /** Returns the new type id. */
  def createEquipmentTypeWC(equipmentType: EquipmentType, user: String)(implicit c: Connection): Int
}
