// Stand-in for the maker's library fr.aquasys (not served): the Sandre code DAO.
package fr.aquasys.daeau.referentials.sandreCode.dao

import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.referentials.sandreCode.model.SandreCode
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormSandreCodeDao])
trait SandreCodeDao {
  /** Whether the list `field` holds a code labelled `label`. */
  def exist(field: String, label: String): Boolean

  def findByLibelle(field: String, label: String): Option[SandreCode]

  /** Creates the code with the next number of its list; returns the number of rows inserted. */
  def createSandreCodeFromLabel(sandreCode: SandreCode, user: Option[String]): Int
}

class AnormSandreCodeDao @Inject()(database: Database) extends SandreCodeDao {

  private val parser: RowParser[SandreCode] = Macro.parser[SandreCode]("champ", "code", "nom", "mnemonique",
    "datecreation", "statut", "auteur", "commentaire", "reference", "codeparent", "datesandre", "jobexecutionid",
    "loginmaj", "datemaj")

  override def exist(field: String, label: String): Boolean = database.withConnection { implicit c =>
    SQL"select exists(select 1 from codes_sandre where champ = $field and nom = $label)".as(scalar[Boolean].single)
  }

  override def findByLibelle(field: String, label: String): Option[SandreCode] = database.withConnection { implicit c =>
    SQL"select * from codes_sandre where champ = $field and nom = $label order by code".as(parser.*).headOption
  }

  override def createSandreCodeFromLabel(s: SandreCode, user: Option[String]): Int = database.withConnection { implicit c =>
    SQL"""insert into codes_sandre(champ, code, nom, mnemonique, datecreation, statut, auteur, commentaire, reference,
          codeparent, datesandre, jobexecutionid, loginmaj, datemaj)
          select ${s.field}, coalesce(max(code), 0) + 1, ${s.name}, ${s.mnemonic}, ${s.creationDate}, ${s.status},
          ${s.author}, ${s.comment}, ${s.reference}, ${s.parentCode}, ${s.sandreDate}, ${s.jobExecutionId},
          ${user.orElse(s.updateLogin)}, ${DateTime.now()} from codes_sandre where champ = ${s.field}""".executeUpdate()
  }
}
