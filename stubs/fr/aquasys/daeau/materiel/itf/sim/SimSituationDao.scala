// Stand-in for the maker's library fr.aquasys (not served): the SIM situation DAO.
package fr.aquasys.daeau.materiel.itf.sim

import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.Input.SimSituationInput
import play.api.db.Database

@ImplementedBy(classOf[AnormSimSituationDao])
trait SimSituationDao {
  /** Returns the new situation id. */
  def create(situation: SimSituationInput): Int

  /** Closes the SIM's open situations; returns the number of rows updated. */
  def fillEmptySituation(idSim: Int, jobExecutionId: Int): Int
}

class AnormSimSituationDao @Inject()(database: Database) extends SimSituationDao {
  override def create(s: SimSituationInput): Int = database.withConnection { implicit c =>
    SQL"""insert into mat_cartes_sim_situations(idcartesim, codesite, typesite, libellesite, codeetat, commentaire,
          datedebut, datefin, datedebutprogrammee, datefinprogrammee, jobexecutionid, loginmaj)
          values (${s.idSim}, ${s.fkStation}, ${s.fkEstType}, ${s.commentEstimatedStation}, ${s.fkCodeState}, ${s.comment},
          ${s.beginning}, ${s.ending}, ${s.beginningProgrammed}, ${s.endingProgrammed}, ${s.jobExecutionId}, ${s.updateLogin})
          returning id""".as(scalar[Int].single)
  }

  /** The situations of that SIM left open get the start of its next situation as end date. */
  override def fillEmptySituation(idSim: Int, jobExecutionId: Int): Int = database.withConnection { implicit c =>
    SQL"""update mat_cartes_sim_situations s set datefin = (select min(n.datedebut) from mat_cartes_sim_situations n
            where n.idcartesim = s.idcartesim and n.datedebut > s.datedebut)
          where s.idcartesim = $idSim and s.datefin is null and exists (select 1 from mat_cartes_sim_situations n
            where n.idcartesim = s.idcartesim and n.datedebut > s.datedebut)""".executeUpdate()
  }
}
