// Stand-in for the maker's library fr.aquasys (not served): the SIM type DAO.
package fr.aquasys.daeau.materiel.itf.sim

import fr.aquasys.daeau.materiel.domain.model.sim.SimType

trait SimTypeDao {
  def existByName(name: String): Boolean

  /** (new id, message). */
  def createSimType(simType: SimType, user: String): (Int, String)
}
