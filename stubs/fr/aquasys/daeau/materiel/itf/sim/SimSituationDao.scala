// Stand-in for the maker's library fr.aquasys (not served): the SIM situation DAO.
package fr.aquasys.daeau.materiel.itf.sim

import fr.aquasys.daeau.materiel.domain.Input.SimSituationInput

trait SimSituationDao {
  /** Returns the new situation id. */
  def create(situation: SimSituationInput): Int

  /** Closes the SIM's open situations; returns the number of rows updated. */
  def fillEmptySituation(idSim: Int, jobExecutionId: Int): Int
}
