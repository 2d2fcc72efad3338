// Stand-in for the maker's library fr.aquasys (not served): the subscription situation DAO.
package fr.aquasys.daeau.materiel.itf.subscription

import fr.aquasys.daeau.materiel.domain.Input.SubscriptionSituationInput

trait SubscriptionSituationDao {
  /** Returns the new situation id. */
  def create(situation: SubscriptionSituationInput): Int
}
