// Stand-in for the maker's library fr.aquasys (not served): the job execution log, abstract until its implementation is written.
package fr.aquasys.utils

trait JobLogUtil {
  /** Logs `message` at `level` under the job execution, for the named sheet ("" when none). */
  def log(jobExecutionId: Long, level: String, message: String, sheet: String): Unit
}
