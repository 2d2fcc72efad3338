package utils

import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.Json

object MaterielUtils {

  /**
   * Logs the message and answers {"error": code, "message": message}; invalid input gets 400.
   */
  def getJsonError(logUtil: LogUtil, message: String, code: Int = 400): String = {
    logUtil.error(message)
    Json.obj("error" -> code, "message" -> message).toString()
  }
}
