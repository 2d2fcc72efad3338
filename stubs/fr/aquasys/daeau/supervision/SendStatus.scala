// Stand-in for the maker's library fr.aquasys (not served): the supervision status sender.
package fr.aquasys.daeau.supervision

import java.util.concurrent.{ConcurrentHashMap, Executors, ScheduledFuture, ThreadFactory, TimeUnit}

import fr.aquasys.daeau.referentials.parameter.itf.ParameterDao
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json.Json
import play.api.libs.ws.WSClient

import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.{Failure, Success, Try}

object SendStatus {
  /** Parameter that holds the URL the status messages are posted to. */
  val SUPERVISION_URL = "SUPERVISION_URL"
  val PERIOD_SECONDS = 60L
}

/**
 * Posts a status message (label, state, date) for a service to the supervision URL, periodically.
 */
class SendStatus(logUtil: LogUtil, parameterDao: ParameterDao, ws: WSClient) {
  private val schedules = new ConcurrentHashMap[String, ScheduledFuture[_]]()
  private val scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory {
    override def newThread(r: Runnable): Thread = {
      val thread = new Thread(r, "send-status")
      thread.setDaemon(true)
      thread
    }
  })

  def initCron(label: String): Unit = {
    schedules.computeIfAbsent(label, _ => scheduler.scheduleAtFixedRate(new Runnable {
      override def run(): Unit = Try(send(label)).failed.foreach(e => logUtil.error("Status not sent : " + e.getMessage))
    }, 0, SendStatus.PERIOD_SECONDS, TimeUnit.SECONDS))
  }

  private def send(label: String): Unit = {
    parameterDao.getParameter(SendStatus.SUPERVISION_URL) match {
      case Some(url) =>
        val status = Json.obj("label" -> label, "state" -> "UP", "date" -> DateTime.now().toString)
        ws.url(url).post(status).onComplete {
          case Success(response) => logUtil.debug(s"Status of $label sent : ${response.status}")
          case Failure(e) => logUtil.error(s"Status of $label not sent : ${e.getMessage}")
        }
      case None => logUtil.info(s"No parameter ${SendStatus.SUPERVISION_URL} : no status is sent for $label")
    }
  }
}
