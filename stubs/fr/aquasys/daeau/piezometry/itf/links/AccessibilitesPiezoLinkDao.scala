// Stand-in for the maker's library fr.aquasys (not served): the DAO of piezometer accessibility links.
package fr.aquasys.daeau.piezometry.itf.links

import org.joda.time.DateTime

trait AccessibilitesPiezoLinkDao {
  def setLocalisationSandre(description: String, codeCondition: Int, idPiezo: Int, startDate: Option[DateTime],
                            endDate: Option[DateTime], order: Int, idContact: Int): Int
}
