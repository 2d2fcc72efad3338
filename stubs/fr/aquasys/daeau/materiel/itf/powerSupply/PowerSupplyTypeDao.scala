// Stand-in for the maker's library fr.aquasys (not served): the power supply type DAO.
package fr.aquasys.daeau.materiel.itf.powerSupply

import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupplyType

trait PowerSupplyTypeDao {
  def findByName(name: String, provider: Int): Option[Int]

  def existByName(name: String): Boolean

  /** (new id, message). */
  def createPowerSupplyType(powerSupplyType: PowerSupplyType, user: String): (Int, String)
}
