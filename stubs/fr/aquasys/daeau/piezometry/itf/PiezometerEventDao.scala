// Stand-in for the maker's library fr.aquasys (not served): the piezometer event DAO.
package fr.aquasys.daeau.piezometry.itf

import java.sql.Connection
import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.piezometry.domain.PiezometerEvent
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormPiezometerEventDao])
trait PiezometerEventDao {
  /** Returns the new event id. */
  def insertEventLigthWC(idPiezo: Int, eventType: String, date: DateTime, comment: String, jobExecutionId: Option[Long])(implicit c: Connection): Int

  /** Returns the new event id. */
  def insertWC(event: PiezometerEvent, user: String)(implicit c: Connection): Int
}

class AnormPiezometerEventDao @Inject()() extends PiezometerEventDao {
  override def insertEventLigthWC(idPiezo: Int, eventType: String, date: DateTime, comment: String,
                                  jobExecutionId: Option[Long])(implicit c: Connection): Int =
    SQL"""insert into piezometres_evenements(idpiezo, typeevenement, dateevenement, commentaire, jobexecutionid)
          values ($idPiezo, $eventType, $date, $comment, $jobExecutionId) returning id""".as(scalar[Int].single)

  override def insertWC(e: PiezometerEvent, user: String)(implicit c: Connection): Int =
    SQL"""insert into piezometres_evenements(idpiezo, numero, dateevenement, volt, ns, nc, commentaire, chgtpiles, graph,
          exportbanque, typeevenement, probleme, solution, heureevenement, razstation, valeurcalee, temperaturesonde,
          temperaturecentrale, codecontact, datecloture, codecampagne, datemaj, loginmaj, datedebut, datefin, parametres,
          telechargement, majalimtransmission, testtransmission, majcalibration, majalimcapteur,
          dateremplacementalimtransmission, tensioncapteur, dateremplacementalimcapteur, remplacementdessicant,
          remplacementjoints, majfirmware, commentaireoperateur, jobexecutionid)
          values (${e.idPiezo}, ${e.number}, ${e.date}, ${e.volt}, ${e.ns}, ${e.nc}, ${e.comment}, ${e.chgtpiles}, ${e.graph},
          ${e.bankExport}, ${e.eventType}, ${e.problem}, ${e.solution}, ${e.eventHour}, ${e.razstation}, ${e.valeurcalee},
          ${e.sondeTemperature}, ${e.centralTemperature}, ${e.contactCode}, ${e.closeDate}, ${e.campaignCode},
          ${e.updateDate.getOrElse(DateTime.now()): DateTime}, $user, ${e.startDate}, ${e.endDate}, ${e.params}, ${e.downloadData},
          ${e.transmissionPowerSupplyUpdate}, ${e.transmissionTest}, ${e.calibrationUpdate}, ${e.sensorPowerSupplyUpdate},
          ${e.transmissionPowerSupplyReplacementDate}, ${e.sensorVoltage}, ${e.sensorPowerSupplyReplacementDate},
          ${e.replaceDesiccant}, ${e.replaceORings}, ${e.firmwareUpdate}, ${e.commentaireoperateur}, ${e.jobexecutionid})
          returning id""".as(scalar[Int].single)
}
