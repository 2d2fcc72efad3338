// Stand-in for the maker's library fr.aquasys (not served): the service's logger, over Play's Logger.
package fr.aquasys.rabbitmq.util

import play.api.Logger

class LogUtil {
  private val logger = Logger("materiel")

  def info(message: String): Unit = logger.info(message)

  def debug(message: String): Unit = logger.debug(message)

  def error(message: String): Unit = logger.error(message)

  def printError(exception: Throwable): Unit = logger.error(exception.getMessage, exception)
}
