// Stand-in for the maker's library fr.aquasys (not served): the job execution log, written in jobs_journaux.
package fr.aquasys.utils

import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm._
import com.google.inject.ImplementedBy
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormJobLogUtil])
trait JobLogUtil {
  /** Logs `message` at `level` under the job execution, for the named sheet ("" when none). */
  def log(jobExecutionId: Long, level: String, message: String, sheet: String): Unit
}

class AnormJobLogUtil @Inject()(database: Database) extends JobLogUtil {
  override def log(jobExecutionId: Long, level: String, message: String, sheet: String): Unit = database.withConnection { implicit c =>
    SQL"""insert into jobs_journaux(jobexecutionid, niveau, message, feuille, datelog)
          values ($jobExecutionId, $level, $message, $sheet, ${DateTime.now()})""".executeUpdate()
  }
}
