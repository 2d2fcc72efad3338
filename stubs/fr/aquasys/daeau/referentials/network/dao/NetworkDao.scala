// Stand-in for the maker's library fr.aquasys (not served): the network DAO.
package fr.aquasys.daeau.referentials.network.dao

import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.referentials.network.domain.NetworkInput
import fr.aquasys.daeau.referentials.network.model.Network
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormNetworkDao])
trait NetworkDao {
  def getBySandreCode(sandreCode: String): Option[Network]

  /** Number of rows updated. */
  def update(network: Network, user: Option[String]): Int

  /** (new id, message). */
  def create(network: NetworkInput, user: Option[String]): (Int, String)
}

class AnormNetworkDao @Inject()(database: Database) extends NetworkDao {

  private val parser: RowParser[Network] = Macro.parser[Network]("code", "nom", "mnemonique", "finalite", "dce",
    "commentaire", "codesandre", "aediter", "administrateur", "jobexecutionid")

  override def getBySandreCode(sandreCode: String): Option[Network] = database.withConnection { implicit c =>
    SQL"select * from reseaux where codesandre = $sandreCode order by code".as(parser.*).headOption
  }

  override def update(n: Network, user: Option[String]): Int = database.withConnection { implicit c =>
    SQL"""update reseaux set nom = ${n.name}, mnemonique = ${n.mnemonic}, finalite = ${n.finality}, dce = ${n.dce},
          commentaire = ${n.comment}, codesandre = ${n.sandreCode}, aediter = ${n.toEdit}, administrateur = ${n.administrator},
          jobexecutionid = ${n.jobExecutionId}, loginmaj = $user, datemaj = ${DateTime.now()} where code = ${n.code}""".executeUpdate()
  }

  override def create(n: NetworkInput, user: Option[String]): (Int, String) = database.withConnection { implicit c =>
    val id = SQL"""insert into reseaux(nom, mnemonique, finalite, dce, commentaire, codesandre, aediter, administrateur,
          jobexecutionid, loginmaj, datemaj) values (${n.name}, ${n.mnemonic}, ${n.finality}, ${n.dce}, ${n.comment},
          ${n.sandreCode}, ${n.toEdit}, ${n.administrator}, ${n.jobExecutionId}, $user, ${DateTime.now()}) returning code"""
      .as(scalar[Int].single)
    (id, "network " + id + " created")
  }
}
