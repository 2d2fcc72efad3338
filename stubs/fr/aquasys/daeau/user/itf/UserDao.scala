// Stand-in for the maker's library fr.aquasys (not served): users and their habilitations.
package fr.aquasys.daeau.user.itf

case class User(login: String, isAdmin: Option[String], contributorCode: Option[Double])

case class UserHabilitation(login: String, habilitation: String)

trait UserDao {
  def get(login: String): Option[User]
}

trait UserHabilitationDao {
  def getAll(login: String): Seq[UserHabilitation]
}
