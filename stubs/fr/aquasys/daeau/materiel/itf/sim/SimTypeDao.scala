// Stand-in for the maker's library fr.aquasys (not served): the SIM type DAO.
package fr.aquasys.daeau.materiel.itf.sim

import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.sim.SimType
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormSimTypeDao])
trait SimTypeDao {
  def existByName(name: String): Boolean

  /** (new id, message). */
  def createSimType(simType: SimType, user: String): (Int, String)
}

class AnormSimTypeDao @Inject()(database: Database) extends SimTypeDao {
  override def existByName(name: String): Boolean = database.withConnection { implicit c =>
    SQL"select exists(select 1 from mat_cartes_sim_types where nom = $name)".as(scalar[Boolean].single)
  }

  override def createSimType(t: SimType, user: String): (Int, String) = database.withConnection { implicit c =>
    val id = SQL"""insert into mat_cartes_sim_types(nom, fournisseur, commentaire, datemaj, loginmaj, code, fabricant,
          reference, jobexecutionid) values (${t.name}, ${t.provider}, ${t.comment}, ${t.updateDate.getOrElse(DateTime.now()): DateTime},
          ${t.updateLogin.getOrElse(user): String}, ${t.code}, ${t.manufacturer}, ${t.reference}, ${t.jobExecutionId}) returning id"""
      .as(scalar[Int].single)
    (id, "SIM type " + id + " created")
  }
}
