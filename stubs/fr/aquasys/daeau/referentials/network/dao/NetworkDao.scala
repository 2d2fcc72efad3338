// Stand-in for the maker's library fr.aquasys (not served): the network DAO.
package fr.aquasys.daeau.referentials.network.dao

import fr.aquasys.daeau.referentials.network.domain.NetworkInput
import fr.aquasys.daeau.referentials.network.model.Network

trait NetworkDao {
  def getBySandreCode(sandreCode: String): Option[Network]

  /** Number of rows updated. */
  def update(network: Network, user: Option[String]): Int

  /** (new id, message). */
  def create(network: NetworkInput, user: Option[String]): (Int, String)
}
