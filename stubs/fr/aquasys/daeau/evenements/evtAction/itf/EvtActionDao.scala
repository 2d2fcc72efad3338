// Stand-in for the maker's library fr.aquasys (not served): the event action DAO.
package fr.aquasys.daeau.evenements.evtAction.itf

import java.sql.Connection

import fr.aquasys.daeau.evenements.evtAction.input.EvtActionInput

trait EvtActionDao {
  /** Returns the new action id. */
  def createWC(evtAction: EvtActionInput, user: Option[String] = None)(implicit c: Connection): Int
}
