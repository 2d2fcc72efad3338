// Stand-in for the maker's library fr.aquasys (not served): the user lookup that, in the full system, asks the users service.
package fr.aquasys.daeau.materiel.rpc

/** A user as the users service answers it; error is set when the login is unknown. */
case class UserInput(login: String, isAdmin: Option[String], contributorCode: Option[Double], error: Option[String])

trait UserDao {
  def getUser(login: String): UserInput
}
