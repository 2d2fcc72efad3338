// Stand-in for the maker's library fr.aquasys (not served): the piezometer DAO.
package fr.aquasys.daeau.piezometry.itf

import java.sql.Connection

import fr.aquasys.daeau.piezometry.domain.{PiezometerLight, PiezometerWithLinks}

trait PiezometerDaeau {
  /** The piezometer whose BSS code is `bss` or whose code is `newBss`. */
  def findPiezoByBssOrNewBss(bss: String, newBss: String): Option[PiezometerLight]

  /** (new id, message); None when nothing was inserted. */
  def insert(piezometer: PiezometerWithLinks, user: String): Option[(Int, String)]

  def updateLocalisationAndAdressWC(id: Int, localisation: String, address: String, c: Connection): Int

  def updateContact(id: Int, contactId: Int): Int
}
