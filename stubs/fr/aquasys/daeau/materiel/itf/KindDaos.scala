// Stand-in for the maker's library fr.aquasys (not served): the DAOs of centrals, sensors, power supplies, modems, SIM cards and phone lines.
package fr.aquasys.daeau.materiel.itf

import java.sql.Connection

import fr.aquasys.daeau.materiel.domain.Input._
import fr.aquasys.daeau.materiel.domain.model._
import org.joda.time.DateTime

package central {
  trait MaterielCentralDao {
    def getAllCentralByEvent(eventId: Int, date: DateTime): Seq[Central]

    def findBySerialNumber(serialNumber: String, providerId: Option[Int]): Option[Int]

    def createCentralWithConnection(central: CentralInput)(implicit c: Connection): (Int, Int)
  }
}

package sensor {
  trait MaterielSensorDao {
    def getAllSensorByEvent(eventId: Int, date: DateTime): Seq[Sensor]

    def findBySerialNumber(serialNumber: String, providerId: Option[Int]): Option[Int]

    def createSensorWithConnection(sensor: SensorInput)(implicit c: Connection): (Int, Int)
  }
}

package powerSupply {
  trait MaterielPowerSupplyDao {
    def getAllPowerSuppliesByEvent(eventId: Int, date: DateTime): Seq[PowerSupply]

    def findBySerialNumber(serialNumber: String, providerId: Option[Int]): Option[Int]

    def createPowerSupplyWithConnection(powerSupply: PowerSupplyInput)(implicit c: Connection): (Int, Int)
  }
}

package telecom {
  trait TelecomDao {
    def getAllByEvent(eventId: Int, date: DateTime): Seq[Telecom]

    def getBySerialNumber(serialNumber: String, providerId: Int): Option[Int]

    def createTelecomWithConnection(telecom: TelecomInput)(implicit c: Connection): (Int, Int)
  }
}

package sim {
  trait MaterielSimDao {
    def getAllSimByEvent(eventId: Int, date: DateTime): Seq[Sim]

    def getByImei(serialNumber: String): Option[Int]

    /** @return the new id and the number of rows inserted */
    def createSim(sim: SimInput): (Int, Int)
  }
}

package subscription {
  trait SubscriptionDao {
    def getAllSubscriptionByEvent(eventId: Int, date: DateTime): Seq[Subscription]

    /** The id of the subscription of that line number that has no close date. */
    def getByNoLigneActive(numLine: String): Option[Int]

    /** The id of a closed subscription of that line number. */
    def getByNoLigneInActive(numLine: String): Option[Int]

    /** @return the new id and the number of rows inserted */
    def create(subscription: SubscriptionInput): (Int, Int)
  }
}
