// Stand-in for the maker's library fr.aquasys (not served): the DAOs of centrals, sensors, power supplies, modems, SIM cards and phone lines.
package fr.aquasys.daeau.materiel.itf

import java.sql.Connection

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import fr.aquasys.daeau.materiel.domain.Input._
import fr.aquasys.daeau.materiel.domain.model._
import org.joda.time.DateTime

/** The insert shared by the kinds of the mat_centrales shape (central, sensor, power supply, telecom). */
object BasicMaterielInsert {
  def apply(k: MaterielKind, materielType: Option[Int], serialNumber: Option[String], providerId: Option[Int],
            administrator: Option[Int], comment: Option[String], purchaseDate: Option[DateTime],
            jobExecutionId: Option[Long])(implicit c: Connection): (Int, Int) = {
    val id = SQL"""insert into #${k.table}(idtype, numserie, idfournisseur, gestionnaire, commentaire, dateachat, jobexecutionid)
          values ($materielType, $serialNumber, $providerId, $administrator, $comment, $purchaseDate, $jobExecutionId)
          returning id""".as(scalar[Int].single)
    (id, 1)
  }
}

package central {
  import javax.inject.Inject

  import com.google.inject.ImplementedBy
  import play.api.db.Database

  @ImplementedBy(classOf[AnormMaterielCentralDao])
  trait MaterielCentralDao {
    def getAllCentralByEvent(eventId: Int, date: DateTime): Seq[Central]

    def findBySerialNumber(serialNumber: String, providerId: Option[Int]): Option[Int]

    def createCentralWithConnection(central: CentralInput)(implicit c: Connection): (Int, Int)
  }

  class AnormMaterielCentralDao @Inject()(database: Database) extends MaterielCentralDao {
    private val kind = MaterielKinds.central

    override def getAllCentralByEvent(eventId: Int, date: DateTime): Seq[Central] = database.withConnection { implicit c =>
      MaterielKinds.byEvent(kind, eventId, date).map((Central.apply _).tupled)
    }

    override def findBySerialNumber(serialNumber: String, providerId: Option[Int]): Option[Int] =
      database.withConnection { implicit c => MaterielKinds.bySerialNumber(kind, serialNumber, providerId) }

    override def createCentralWithConnection(m: CentralInput)(implicit c: Connection): (Int, Int) =
      BasicMaterielInsert(kind, m.centralType, m.serialNumber, m.providerId, m.administrator, m.comment, m.purchaseDate, m.jobExecutionId)
  }
}

package sensor {
  import javax.inject.Inject

  import com.google.inject.ImplementedBy
  import play.api.db.Database

  @ImplementedBy(classOf[AnormMaterielSensorDao])
  trait MaterielSensorDao {
    def getAllSensorByEvent(eventId: Int, date: DateTime): Seq[Sensor]

    def findBySerialNumber(serialNumber: String, providerId: Option[Int]): Option[Int]

    def createSensorWithConnection(sensor: SensorInput)(implicit c: Connection): (Int, Int)
  }

  class AnormMaterielSensorDao @Inject()(database: Database) extends MaterielSensorDao {
    private val kind = MaterielKinds.sensor

    override def getAllSensorByEvent(eventId: Int, date: DateTime): Seq[Sensor] = database.withConnection { implicit c =>
      MaterielKinds.byEvent(kind, eventId, date).map((Sensor.apply _).tupled)
    }

    override def findBySerialNumber(serialNumber: String, providerId: Option[Int]): Option[Int] =
      database.withConnection { implicit c => MaterielKinds.bySerialNumber(kind, serialNumber, providerId) }

    override def createSensorWithConnection(m: SensorInput)(implicit c: Connection): (Int, Int) =
      BasicMaterielInsert(kind, m.sensorType, m.serialNumber, m.providerId, m.administrator, m.comment, m.purchaseDate, m.jobExecutionId)
  }
}

package powerSupply {
  import javax.inject.Inject

  import com.google.inject.ImplementedBy
  import play.api.db.Database

  @ImplementedBy(classOf[AnormMaterielPowerSupplyDao])
  trait MaterielPowerSupplyDao {
    def getAllPowerSuppliesByEvent(eventId: Int, date: DateTime): Seq[PowerSupply]

    def findBySerialNumber(serialNumber: String, providerId: Option[Int]): Option[Int]

    def createPowerSupplyWithConnection(powerSupply: PowerSupplyInput)(implicit c: Connection): (Int, Int)
  }

  class AnormMaterielPowerSupplyDao @Inject()(database: Database) extends MaterielPowerSupplyDao {
    private val kind = MaterielKinds.powerSupply

    override def getAllPowerSuppliesByEvent(eventId: Int, date: DateTime): Seq[PowerSupply] = database.withConnection { implicit c =>
      MaterielKinds.byEvent(kind, eventId, date).map((PowerSupply.apply _).tupled)
    }

    override def findBySerialNumber(serialNumber: String, providerId: Option[Int]): Option[Int] =
      database.withConnection { implicit c => MaterielKinds.bySerialNumber(kind, serialNumber, providerId) }

    override def createPowerSupplyWithConnection(m: PowerSupplyInput)(implicit c: Connection): (Int, Int) =
      BasicMaterielInsert(kind, m.powerSupplyType, m.serialNumber, m.providerId, m.administrator, m.comment, m.purchaseDate, m.jobExecutionId)
  }
}

package telecom {
  import javax.inject.Inject

  import com.google.inject.ImplementedBy
  import play.api.db.Database

  @ImplementedBy(classOf[AnormTelecomDao])
  trait TelecomDao {
    def getAllByEvent(eventId: Int, date: DateTime): Seq[Telecom]

    def getBySerialNumber(serialNumber: String, providerId: Int): Option[Int]

    def createTelecomWithConnection(telecom: TelecomInput)(implicit c: Connection): (Int, Int)
  }

  class AnormTelecomDao @Inject()(database: Database) extends TelecomDao {
    private val kind = MaterielKinds.telecom

    override def getAllByEvent(eventId: Int, date: DateTime): Seq[Telecom] = database.withConnection { implicit c =>
      MaterielKinds.byEvent(kind, eventId, date).map((Telecom.apply _).tupled)
    }

    override def getBySerialNumber(serialNumber: String, providerId: Int): Option[Int] =
      database.withConnection { implicit c => MaterielKinds.bySerialNumber(kind, serialNumber, Some(providerId)) }

    override def createTelecomWithConnection(m: TelecomInput)(implicit c: Connection): (Int, Int) =
      BasicMaterielInsert(kind, m.telecomType, m.serialNumber, m.providerId, m.administrator, m.comment, m.purchaseDate, m.jobExecutionId)
  }
}

package sim {
  import javax.inject.Inject

  import com.google.inject.ImplementedBy
  import play.api.db.Database

  @ImplementedBy(classOf[AnormMaterielSimDao])
  trait MaterielSimDao {
    def getAllSimByEvent(eventId: Int, date: DateTime): Seq[Sim]

    def getByImei(serialNumber: String): Option[Int]

    /** @return the new id and the number of rows inserted */
    def createSim(sim: SimInput): (Int, Int)
  }

  class AnormMaterielSimDao @Inject()(database: Database) extends MaterielSimDao {
    private val kind = MaterielKinds.sim

    override def getAllSimByEvent(eventId: Int, date: DateTime): Seq[Sim] = database.withConnection { implicit c =>
      MaterielKinds.byEvent(kind, eventId, date).map((Sim.apply _).tupled)
    }

    override def getByImei(serialNumber: String): Option[Int] =
      database.withConnection { implicit c => MaterielKinds.bySerialNumber(kind, serialNumber, None) }

    override def createSim(s: SimInput): (Int, Int) = database.withConnection { implicit c =>
      val id = SQL"""insert into mat_cartes_sim(identifiant, commentaire, idtypecartesim, dateactivation, datedesactivation,
            explicationdesactivation, telephone, fournisseur, datemaj, loginmaj, loginreferent, gestionnaire, dateachat,
            idreseau, jobexecutionid)
            values (${s.identifiant}, ${s.commentaire}, ${s.idTypecarteSim}, ${s.dateactivation}, ${s.datedesactivation},
            ${s.explicationdesactivation}, ${s.telephone}, ${s.fournisseur}, ${s.updateDate}, ${s.updateLogin},
            ${s.loginreferent}, ${s.administrator}, ${s.datedachat}, ${s.idnetwork}, ${s.jobexecutionid})
            returning id""".as(scalar[Int].single)
      (id, 1)
    }
  }
}

package subscription {
  import javax.inject.Inject

  import com.google.inject.ImplementedBy
  import play.api.db.Database

  @ImplementedBy(classOf[AnormSubscriptionDao])
  trait SubscriptionDao {
    def getAllSubscriptionByEvent(eventId: Int, date: DateTime): Seq[Subscription]

    /** The id of the subscription of that line number that has no close date. */
    def getByNoLigneActive(numLine: String): Option[Int]

    /** The id of a closed subscription of that line number. */
    def getByNoLigneInActive(numLine: String): Option[Int]

    /** @return the new id and the number of rows inserted */
    def create(subscription: SubscriptionInput): (Int, Int)
  }

  class AnormSubscriptionDao @Inject()(database: Database) extends SubscriptionDao {
    override def getAllSubscriptionByEvent(eventId: Int, date: DateTime): Seq[Subscription] = database.withConnection { implicit c =>
      MaterielKinds.byEvent(MaterielKinds.subscription, eventId, date).map((Subscription.apply _).tupled)
    }

    override def getByNoLigneActive(numLine: String): Option[Int] = database.withConnection { implicit c =>
      SQL"select id from mat_abonnements where numligne = $numLine and datefermeture is null order by id"
        .as(scalar[Int].*).headOption
    }

    override def getByNoLigneInActive(numLine: String): Option[Int] = database.withConnection { implicit c =>
      SQL"select id from mat_abonnements where numligne = $numLine and datefermeture is not null order by id"
        .as(scalar[Int].*).headOption
    }

    override def create(s: SubscriptionInput): (Int, Int) = database.withConnection { implicit c =>
      val id = SQL"""insert into mat_abonnements(idgestionnaire, idreseau, numligne, numchemin, codeoperateur, typeabonnement,
            dateouverture, datefermeture, commentaire, jobexecutionid, datemaj, loginmaj)
            values (${s.idManager}, ${s.idNetwork}, ${s.numLine}, ${s.numPath}, ${s.operatorCode}, ${s.subscriptiontype},
            ${s.openDate}, ${s.closeDate}, ${s.comment}, ${s.jobExecutionId}, ${s.updateDate}, ${s.updateLogin})
            returning id""".as(scalar[Int].single)
      (id, 1)
    }
  }
}
