// Stand-in for the maker's library fr.aquasys (not served): the short piezometer record found by BSS code.
package fr.aquasys.daeau.piezometry.domain

import play.api.libs.json.{Json, OFormat}

case class PiezometerLight(id: Int, code: String, name: Option[String], nature: Option[String])

object PiezometerLight {
  implicit val format: OFormat[PiezometerLight] = Json.format[PiezometerLight]
}
