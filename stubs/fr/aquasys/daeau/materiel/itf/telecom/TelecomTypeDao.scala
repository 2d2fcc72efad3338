// Stand-in for the maker's library fr.aquasys (not served): the telecom type DAO.
package fr.aquasys.daeau.materiel.itf.telecom

import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomType

trait TelecomTypeDao {
  def findByName(name: String, provider: Option[Int]): Option[Int]

  /** (new id, message). */
  def createTelecomType(telecomType: TelecomType, user: String): (Int, String)
}
