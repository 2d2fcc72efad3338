// Stand-in for the maker's library fr.aquasys (not served): the SQL of the type tables that share one shape.
package fr.aquasys.daeau.materiel.itf

import java.sql.Connection

import anorm.SqlParser._
import anorm._

/** The central, sensor, telecom and power supply type tables (nom, fournisseur, loginmaj); table names come from the DAOs' literals. */
object TypeTables {

  /** The type of that name, of that provider when one is given. */
  def findByName(table: String, name: String, provider: Option[Int])(implicit c: Connection): Option[Int] =
    SQL"""select id from #$table where nom = $name
          and (cast($provider as integer) is null or fournisseur = $provider) order by id""".as(scalar[Int].*).headOption

  /** (new id, message). */
  def create(table: String, label: String, name: Option[String], provider: Option[Int], user: String)(implicit c: Connection): (Int, String) = {
    val id = SQL"insert into #$table(nom, fournisseur, loginmaj) values ($name, $provider, $user) returning id".as(scalar[Int].single)
    (id, label + " " + id + " created")
  }
}
