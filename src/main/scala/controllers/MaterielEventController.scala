/*
 * Gathers every kind of materiel tied to a piezometer event at a given moment. The message is
 * validated into an id and timestamp pair. Eight DAOs are then queried with the same id and date.
 * Their results are bundled into one MaterielsOutput and serialized to a JSON string. A validation
 * error goes to MaterielUtils.getJsonError instead.
 */
package controllers

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.output.MaterielsOutput
import fr.aquasys.daeau.materiel.itf.central.MaterielCentralDao
import fr.aquasys.daeau.materiel.itf.equipment.MaterielEquipmentDao
import fr.aquasys.daeau.materiel.itf.powerSupply.MaterielPowerSupplyDao
import fr.aquasys.daeau.materiel.itf.sensor.MaterielSensorDao
import fr.aquasys.daeau.materiel.itf.sim.MaterielSimDao
import fr.aquasys.daeau.materiel.itf.subscription.SubscriptionDao
import fr.aquasys.daeau.materiel.itf.telecom.TelecomDao
import fr.aquasys.daeau.materiel.itf.variousMateriel.MaterielVariousMaterielDao
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils

class MaterielEventController @Inject()(logUtil: LogUtil,
                                        centralDao: MaterielCentralDao,
                                        sensorDao:MaterielSensorDao,
                                        powerSupplyDao:MaterielPowerSupplyDao,
                                        simDao:MaterielSimDao,
                                        telecomDao:TelecomDao,
                                        variousMaterielDao:MaterielVariousMaterielDao,
                                        equipmentDao:MaterielEquipmentDao,
                                        subscriptionDao: SubscriptionDao) {

  def getMaterielByPiezometerEvent(message: JsValue): String = {
    message.validate(MaterielsOutput.eventMaterielReads)
      .fold(
        error => MaterielUtils.getJsonError(logUtil, error.toString), {
          // the message carries the event id and its date as epoch milliseconds
          case (id, timestamp) =>
            // Joda's DateTime(long) reads the value as epoch milliseconds in the JVM's default
            // time zone, so timestamp 0 is 1970-01-01T00:00Z shown in that zone.
            val date = new DateTime(timestamp)
            // Arguments are positional, so their order must match MaterielsOutput's fields. Here
            // telecom comes before SIM, which differs from the constructor's DAO order.
            val materiels = MaterielsOutput(
              centralDao.getAllCentralByEvent(id, date),
              sensorDao.getAllSensorByEvent(id,date),
              powerSupplyDao.getAllPowerSuppliesByEvent(id,date),
              telecomDao.getAllByEvent(id,date),
              simDao.getAllSimByEvent(id, date),
              equipmentDao.getAllByEvent(id, date),
              variousMaterielDao.getAllVariousMaterielByEvent(id, date),
              subscriptionDao.getAllSubscriptionByEvent(id, date))

            Json.toJson(materiels)(MaterielsOutput.materielsOutputFormat)
              .toString()
        }
      )
  }
}
