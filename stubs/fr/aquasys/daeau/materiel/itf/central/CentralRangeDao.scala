// Stand-in for the maker's library fr.aquasys (not served): the central range DAO.
package fr.aquasys.daeau.materiel.itf.central

import java.sql.Connection

import fr.aquasys.daeau.materiel.domain.model.central.CentralRange

trait CentralRangeDao {
  /** Deletes every range of the central; returns the number of rows deleted. */
  def delete(centralId: Int): Int

  /** Returns the number of rows inserted. */
  def createWC(centralRanges: Seq[CentralRange])(implicit c: Connection): Int
}
