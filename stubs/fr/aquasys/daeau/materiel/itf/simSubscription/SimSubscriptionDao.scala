// Stand-in for the maker's library fr.aquasys (not served): the SIM-subscription link DAO.
package fr.aquasys.daeau.materiel.itf.simSubscription

import fr.aquasys.daeau.materiel.domain.model.sim.SimSubscription

trait SimSubscriptionDao {
  /** Returns the number of rows inserted. */
  def create(simSubscription: SimSubscription): Int

  def getSimBySubscription(idSubscription: Int): Option[SimSubscription]
}
