// Stand-in for the maker's library fr.aquasys (not served): the Sandre code DAO.
package fr.aquasys.daeau.referentials.sandreCode.dao

import fr.aquasys.daeau.referentials.sandreCode.model.SandreCode

trait SandreCodeDao {
  /** Whether the list `field` holds a code labelled `label`. */
  def exist(field: String, label: String): Boolean

  def findByLibelle(field: String, label: String): Option[SandreCode]

  /** Creates the code with the next number of its list; returns the number of rows inserted. */
  def createSandreCodeFromLabel(sandreCode: SandreCode, user: Option[String]): Int
}
