// Stand-in for the maker's library fr.aquasys (not served): the subscription situation DAO.
package fr.aquasys.daeau.materiel.itf.subscription

import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.Input.SubscriptionSituationInput
import play.api.db.Database

@ImplementedBy(classOf[AnormSubscriptionSituationDao])
trait SubscriptionSituationDao {
  /** Returns the new situation id. */
  def create(situation: SubscriptionSituationInput): Int
}

class AnormSubscriptionSituationDao @Inject()(database: Database) extends SubscriptionSituationDao {
  override def create(s: SubscriptionSituationInput): Int = database.withConnection { implicit c =>
    SQL"""insert into mat_abonnements_situations(idabonnement, codesite, typesite, libellesite, codeetat, commentaire,
          datedebut, datefin, datedebutprogrammee, datefinprogrammee, jobexecutionid, loginmaj)
          values (${s.idsubscription}, ${s.fkStation}, ${s.fkEstType}, ${s.commentEstimatedStation}, ${s.fkCodeState},
          ${s.comment}, ${s.beginning}, ${s.ending}, ${s.beginningProgrammed}, ${s.endingProgrammed}, ${s.jobExecutionId},
          ${s.updateLogin}) returning id""".as(scalar[Int].single)
  }
}
