// Stand-in for the maker's library fr.aquasys (not served): the event solution DAO.
package fr.aquasys.daeau.evenements.evtSolutions.itf

import fr.aquasys.daeau.evenements.evtSolutions.model.EvtSolution

trait EvtSolutionsDao {
  def getByRègle(regle: String): Option[EvtSolution]
}
