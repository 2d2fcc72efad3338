// Stand-in for the maker's library fr.aquasys (not served): users and their habilitations.
package fr.aquasys.daeau.user.itf

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import play.api.db.Database

case class User(login: String, isAdmin: Option[String], contributorCode: Option[Double])

object User {
  val parser: RowParser[User] = (str("login") ~ get[Option[String]]("admin") ~ get[Option[Double]]("contributeur")).map {
    case login ~ isAdmin ~ contributorCode => User(login, isAdmin, contributorCode)
  }
}

case class UserHabilitation(login: String, habilitation: String)

@ImplementedBy(classOf[AnormUserDao])
trait UserDao {
  def get(login: String): Option[User]
}

class AnormUserDao @Inject()(database: Database) extends UserDao {
  override def get(login: String): Option[User] = database.withConnection { implicit c =>
    SQL"select * from utilisateurs where login = $login".as(User.parser.singleOpt)
  }
}

@ImplementedBy(classOf[AnormUserHabilitationDao])
trait UserHabilitationDao {
  def getAll(login: String): Seq[UserHabilitation]
}

class AnormUserHabilitationDao @Inject()(database: Database) extends UserHabilitationDao {
  override def getAll(login: String): Seq[UserHabilitation] = database.withConnection { implicit c =>
    SQL"select login, habilitation from utilisateurs_habilitations where login = $login"
      .as((str("login") ~ str("habilitation")).map { case l ~ h => UserHabilitation(l, h) }.*)
  }
}
