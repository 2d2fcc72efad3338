// Stand-in for the maker's library fr.aquasys (not served): the event solution DAO.
package fr.aquasys.daeau.evenements.evtSolutions.itf

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.evenements.evtSolutions.model.EvtSolution
import play.api.db.Database

@ImplementedBy(classOf[AnormEvtSolutionsDao])
trait EvtSolutionsDao {
  def getByRègle(regle: String): Option[EvtSolution]
}

class AnormEvtSolutionsDao @Inject()(database: Database) extends EvtSolutionsDao {
  override def getByRègle(regle: String): Option[EvtSolution] = database.withConnection { implicit c =>
    SQL"select codesolution, regle from evenements_solutions where regle = $regle order by codesolution"
      .as((int("codesolution") ~ get[Option[String]]("regle")).map { case code ~ r => EvtSolution(code, r) }.*).headOption
  }
}
