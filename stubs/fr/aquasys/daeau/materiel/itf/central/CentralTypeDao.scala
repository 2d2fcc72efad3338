// Stand-in for the maker's library fr.aquasys (not served): the central type DAO.
package fr.aquasys.daeau.materiel.itf.central

import fr.aquasys.daeau.materiel.domain.model.central.CentralType

trait CentralTypeDao {
  def findByName(name: String, provider: Option[Int]): Option[Int]

  /** (new id, message). */
  def createCentralType(centralType: CentralType, user: String): (Int, String)
}
