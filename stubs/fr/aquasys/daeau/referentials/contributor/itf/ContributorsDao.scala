// Stand-in for the maker's library fr.aquasys (not served): the contributor DAO.
package fr.aquasys.daeau.referentials.contributor.itf

import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.referentials.contributor.model.ContributorSandre
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormContributorsDao])
trait ContributorsDao {
  def getByNom(name: String): Option[Long]

  def existByNom(name: String): Boolean

  def getWithId(id: Int): Option[ContributorSandre]

  def existMyCommune(cityName: String, postalCode: String): Boolean

  def existByNomAndEmailAndTel(name: String, email: Option[String], phone: Option[String]): Boolean

  def getByNomAndEmailAndTel(name: String, email: Option[String], phone: Option[String]): Option[Long]

  /** (contributor id, contact id). */
  def insertwithContact(contributor: ContributorSandre, user: Option[String]): (Int, Int)

  /** Inserts a contributor with only its name; returns its id. */
  def insertLigth(name: String, user: String, jobExecutionId: Option[Long]): Int
}

/** Contributors in intervenants; an absent email or phone matches a contributor that has none. */
class AnormContributorsDao @Inject()(database: Database) extends ContributorsDao {

  private val parser: RowParser[ContributorSandre] = Macro.parser[ContributorSandre]("nom", "siret", "codesandre",
    "datecreation", "datefermeture", "mnemonique", "auteur", "statut", "numerovoie", "complementvoie", "rue", "lieudit",
    "ville", "codepays", "commentaire", "siteweb", "email", "telephone", "portable", "fax", "telephone2", "codecommune",
    "typestructure", "autrereference", "codepostal", "gestionnaire", "raisonsociale", "titre", "jobexecutionid",
    "loginmaj", "datemaj")

  override def getByNom(name: String): Option[Long] = database.withConnection { implicit c =>
    SQL"select id from intervenants where nom = $name order by id".as(scalar[Long].*).headOption
  }

  override def existByNom(name: String): Boolean = getByNom(name).isDefined

  override def getWithId(id: Int): Option[ContributorSandre] = database.withConnection { implicit c =>
    SQL"select * from intervenants where id = $id".as(parser.singleOpt)
  }

  override def existMyCommune(cityName: String, postalCode: String): Boolean = database.withConnection { implicit c =>
    SQL"select exists(select 1 from communes where nom = $cityName and codepostal = $postalCode)".as(scalar[Boolean].single)
  }

  override def existByNomAndEmailAndTel(name: String, email: Option[String], phone: Option[String]): Boolean =
    getByNomAndEmailAndTel(name, email, phone).isDefined

  override def getByNomAndEmailAndTel(name: String, email: Option[String], phone: Option[String]): Option[Long] =
    database.withConnection { implicit c =>
      SQL"""select id from intervenants where nom = $name and email is not distinct from $email
            and telephone is not distinct from $phone order by id""".as(scalar[Long].*).headOption
    }

  override def insertwithContact(i: ContributorSandre, user: Option[String]): (Int, Int) = database.withTransaction { implicit c =>
    val contributorId = SQL"""insert into intervenants(nom, siret, codesandre, datecreation, datefermeture, mnemonique, auteur,
          statut, numerovoie, complementvoie, rue, lieudit, ville, codepays, commentaire, siteweb, email, telephone, portable,
          fax, telephone2, codecommune, typestructure, autrereference, codepostal, gestionnaire, raisonsociale, titre,
          jobexecutionid, loginmaj, datemaj)
          values (${i.name}, ${i.siret}, ${i.sandreCode}, ${i.creationDate}, ${i.closureDate}, ${i.mnemonic}, ${i.author},
          ${i.statusCode}, ${i.addressNumber}, ${i.addressComplement}, ${i.road}, ${i.locality}, ${i.cityName},
          ${i.countryCode}, ${i.comment}, ${i.website}, ${i.email}, ${i.phoneTel}, ${i.mobile}, ${i.fax},
          ${i.phoneTelSecond}, ${i.cityCode}, ${i.structureType}, ${i.otherReference}, ${i.postalCode}, ${i.manager},
          ${i.companyName}, ${i.title}, ${i.jobExecutionId}, ${user.orElse(i.updateLogin)},
          ${i.updateDate.getOrElse(DateTime.now()): DateTime}) returning id""".as(scalar[Int].single)
    val contactId = SQL"""insert into contacts(nom, adresse, codepostal, telephone, portable, email)
          values (${i.name}, ${i.road}, ${i.postalCode}, ${i.phoneTel}, ${i.mobile}, ${i.email}) returning id"""
      .as(scalar[Int].single)
    (contributorId, contactId)
  }

  override def insertLigth(name: String, user: String, jobExecutionId: Option[Long]): Int = database.withConnection { implicit c =>
    SQL"""insert into intervenants(nom, datecreation, auteur, jobexecutionid, loginmaj, datemaj)
          values ($name, ${DateTime.now()}, $user, $jobExecutionId, $user, ${DateTime.now()}) returning id""".as(scalar[Int].single)
  }
}
