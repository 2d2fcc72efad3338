// Stand-in for the maker's library fr.aquasys (not served): the event solution model.
package fr.aquasys.daeau.evenements.evtSolutions.model

import play.api.libs.json.{Json, OFormat}

case class EvtSolution(codesolution: Int, regle: Option[String])

object EvtSolution {
  implicit val format: OFormat[EvtSolution] = Json.format[EvtSolution]
}
