// Stand-in for the maker's library fr.aquasys (not served): contacts and their DAO.
package fr.aquasys.daeau.referentials.contact

import play.api.libs.json.{Json, OFormat}

case class Contact(id: Int, name: Option[String], address: Option[String], cityCode: Option[String],
                   phone: Option[String], mobile: Option[String], email: Option[String])

object Contact {
  implicit val contactFormat: OFormat[Contact] = Json.format[Contact]
}

trait ContactDao {
  /** @return the number of rows inserted and the new id */
  def create(contact: Contact): (Int, Int)

  def update(contact: Contact): Int
}
