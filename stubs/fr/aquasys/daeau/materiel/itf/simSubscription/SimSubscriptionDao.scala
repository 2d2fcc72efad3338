// Stand-in for the maker's library fr.aquasys (not served): the SIM-subscription link DAO.
package fr.aquasys.daeau.materiel.itf.simSubscription

import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.sim.SimSubscription
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormSimSubscriptionDao])
trait SimSubscriptionDao {
  /** Returns the number of rows inserted. */
  def create(simSubscription: SimSubscription): Int

  def getSimBySubscription(idSubscription: Int): Option[SimSubscription]
}

class AnormSimSubscriptionDao @Inject()(database: Database) extends SimSubscriptionDao {
  private val parser: RowParser[SimSubscription] = (int("idcartesim") ~ int("idabonnement") ~
    get[Option[DateTime]]("dateactivation") ~ get[Option[DateTime]]("datedesactivation") ~ get[Option[String]]("commentaire") ~
    get[Option[Long]]("jobexecutionid") ~ get[Option[DateTime]]("datemaj") ~ get[Option[String]]("loginmaj") ~
    get[Option[Int]]("gestionnaire")).map {
    case idSim ~ idSubscription ~ activation ~ deactivation ~ comment ~ job ~ updateDate ~ updateLogin ~ administrator =>
      SimSubscription(idSim, idSubscription, activation, deactivation, comment, job, updateDate, updateLogin, administrator)
  }

  override def create(s: SimSubscription): Int = database.withConnection { implicit c =>
    SQL"""insert into mat_cartes_sim_abonnements(idcartesim, idabonnement, dateactivation, datedesactivation, commentaire,
          jobexecutionid, datemaj, loginmaj, gestionnaire)
          values (${s.idSim}, ${s.idsubscription}, ${s.dateactivation}, ${s.datedesactivation}, ${s.commentaire},
          ${s.jobexecutionid}, ${s.updateDate}, ${s.updateLogin}, ${s.administrator})""".executeUpdate()
  }

  /** The subscription's latest link: a link still active before deactivated ones, then the latest activation. */
  override def getSimBySubscription(idSubscription: Int): Option[SimSubscription] = database.withConnection { implicit c =>
    SQL"""select * from mat_cartes_sim_abonnements where idabonnement = $idSubscription
          order by datedesactivation is null desc, dateactivation desc nulls last limit 1""".as(parser.singleOpt)
  }
}
