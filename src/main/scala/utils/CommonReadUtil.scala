/*
 * Play JSON Reads for the user and id fields of incoming messages; each fails when a required key
 * is missing or mistyped.
 */
package utils

import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Reads of the messages that several controllers share.
 */
object CommonReadUtil {

  val eventReads: Reads[(Int, Int, Int)] = (
    (JsPath \ "eventId").read[Int] and
      (JsPath \ "stationType").read[Int] and
      (JsPath \ "stationId").read[Int]).tupled

  val userReads: Reads[String] = (JsPath \ "user").read[String]

  /**
   * withEquipment is optional: a missing or null key reads as None, while the user is required.
   */
  val getMateriel: Reads[(String, Option[Boolean])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "withEquipment").readNullable[Boolean]).tupled

  val idReads: Reads[Int] = (JsPath \ "id").read[Int]
}
