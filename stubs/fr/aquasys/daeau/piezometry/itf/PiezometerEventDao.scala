// Stand-in for the maker's library fr.aquasys (not served): the piezometer event DAO.
package fr.aquasys.daeau.piezometry.itf

import java.sql.Connection

import fr.aquasys.daeau.piezometry.domain.PiezometerEvent
import org.joda.time.DateTime

trait PiezometerEventDao {
  /** Returns the new event id. */
  def insertEventLigthWC(idPiezo: Int, eventType: String, date: DateTime, comment: String, jobExecutionId: Option[Long])(implicit c: Connection): Int

  /** Returns the new event id. */
  def insertWC(event: PiezometerEvent, user: String)(implicit c: Connection): Int
}
