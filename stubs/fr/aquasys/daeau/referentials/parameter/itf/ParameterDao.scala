// Stand-in for the maker's library fr.aquasys (not served): the parameters DAO.
package fr.aquasys.daeau.referentials.parameter.itf

import javax.inject.Inject

import anorm._
import com.google.inject.ImplementedBy
import play.api.db.Database

@ImplementedBy(classOf[AnormParameterDao])
trait ParameterDao {
  def getParameter(name: String): Option[String]
}

class AnormParameterDao @Inject()(database: Database) extends ParameterDao {
  override def getParameter(name: String): Option[String] = database.withConnection { implicit c =>
    SQL"select valeur from parametres where parametre = $name".as(SqlParser.str("valeur").singleOpt)
  }
}
