// Stand-in for the maker's library fr.aquasys (not served): contacts and their DAO.
package fr.aquasys.daeau.referentials.contact

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import com.google.inject.ImplementedBy
import play.api.db.Database
import play.api.libs.json.{Json, OFormat}

case class Contact(id: Int, name: Option[String], address: Option[String], cityCode: Option[String],
                   phone: Option[String], mobile: Option[String], email: Option[String])

object Contact {
  implicit val contactFormat: OFormat[Contact] = Json.format[Contact]
}

@ImplementedBy(classOf[AnormContactDao])
trait ContactDao {
  /** @return the number of rows inserted and the new id */
  def create(contact: Contact): (Int, Int)

  def update(contact: Contact): Int
}

class AnormContactDao @Inject()(database: Database) extends ContactDao {
  override def create(contact: Contact): (Int, Int) = database.withConnection { implicit c =>
    val id = SQL"""insert into contacts (nom, adresse, codepostal, telephone, portable, email)
          values (${contact.name}, ${contact.address}, ${contact.cityCode}, ${contact.phone}, ${contact.mobile},
          ${contact.email}) returning id""".as(scalar[Int].single)
    (1, id)
  }

  override def update(contact: Contact): Int = database.withConnection { implicit c =>
    SQL"""update contacts set nom = ${contact.name}, adresse = ${contact.address}, codepostal = ${contact.cityCode},
          telephone = ${contact.phone}, portable = ${contact.mobile}, email = ${contact.email}
          where id = ${contact.id}""".executeUpdate()
  }
}
