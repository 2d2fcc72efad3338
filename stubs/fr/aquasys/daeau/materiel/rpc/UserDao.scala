// Stand-in for the maker's library fr.aquasys (not served): the user lookup that, in the full system, asks the users service.
package fr.aquasys.daeau.materiel.rpc

import javax.inject.Inject

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.user.itf.{UserDao => UserTableDao}

/** A user as the users service answers it; error is set when the login is unknown. */
case class UserInput(login: String, isAdmin: Option[String], contributorCode: Option[Double], error: Option[String])

@ImplementedBy(classOf[TableUserDao])
trait UserDao {
  def getUser(login: String): UserInput
}

/** Reads the users table, as the users service does. */
class TableUserDao @Inject()(userDao: UserTableDao) extends UserDao {
  override def getUser(login: String): UserInput = userDao.get(login) match {
    case Some(user) => UserInput(user.login, user.isAdmin, user.contributorCode, None)
    case None => UserInput(login, None, None, Some(s"Unknown user $login"))
  }
}
