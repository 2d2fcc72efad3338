// Stand-in for the maker's library fr.aquasys (not served): the central channel type DAO.
package fr.aquasys.daeau.materiel.itf.central

import fr.aquasys.daeau.materiel.domain.model.central.CentralChannelType

trait CentralChannelTypeDao {
  def findByName(voie: String, centralType: Int): Option[Int]

  /** (new id, message). */
  def create(centralChannelType: CentralChannelType): (Int, String)
}
