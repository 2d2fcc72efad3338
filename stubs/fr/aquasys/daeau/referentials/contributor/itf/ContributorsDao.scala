// Stand-in for the maker's library fr.aquasys (not served): the contributor DAO.
package fr.aquasys.daeau.referentials.contributor.itf

import fr.aquasys.daeau.referentials.contributor.model.ContributorSandre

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
