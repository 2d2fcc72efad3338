// Stand-in for the maker's library fr.aquasys (not served): the central channel DAO.
package fr.aquasys.daeau.materiel.itf.central

import fr.aquasys.daeau.materiel.domain.model.central.CentralChannel

trait CentralChannelDao {
  /** Id of the channel named `name` on central `centralId`. */
  def findByNameAndCentral(name: String, centralId: Int): Option[Int]

  /** (new id, message). */
  def create(centralChannel: CentralChannel, user: String): (Int, String)
}
