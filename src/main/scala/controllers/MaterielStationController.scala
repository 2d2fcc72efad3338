/*
 * Turns a JSON message listing station ids into a JSON array string of assigned materiel. Each
 * public handler validates the message with its own Reads, which needs a "user" string and an
 * integer array under a key specific to that handler. It then passes the ids, with a fixed integer
 * station type, to getMaterielsByStations. If validation fails, the handler returns whatever
 * MaterielUtils.getJsonError builds from the error text.
 */
package controllers

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.output.MaterielsAssignatedOutput
import fr.aquasys.daeau.materiel.domain.output.MaterielsAssignatedOutput._
import fr.aquasys.daeau.materiel.itf.MaterielDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.Reads._
import play.api.libs.json._
import play.api.libs.functional.syntax._
import utils.MaterielUtils

class MaterielStationController @Inject()(logUtil: LogUtil, materielDao: MaterielDao) {

  /**
   * Both fields must be present and well typed, so a missing "user" or a non-integer id fails
   * validation even though "user" is never used afterwards.
   */
  val piezometerIdsReads: Reads[(String, Seq[Int])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "piezometerIds").read[Seq[Int]])
    .tupled

  val qualitometerIdsReads: Reads[(String, Seq[Int])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "qualitometerIds").read[Seq[Int]])
    .tupled

  val hydrologicalStationIdsReads: Reads[(String, Seq[Int])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "hydrologicalStationIds").read[Seq[Int]])
    .tupled

  val pluviometerIdsReads: Reads[(String, Seq[Int])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "pluviometerIds").read[Seq[Int]])
    .tupled

  val installationIdsReads: Reads[(String, Seq[Int])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "installationIds").read[Seq[Int]])
    .tupled

  def getMaterielsByPiezometers(message: JsValue): String = {

    // fold turns both outcomes into one String: on failure the JsError list text goes to
    // getJsonError, and on success the query result is returned.
    message.validate[(String, Seq[Int])](piezometerIdsReads).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      element => {
        // The user value is dropped, and only the ids reach the query.
        val(_, piezometerIds) = element
        // For example, {"user":"u","piezometerIds":[5,9]} leads to getMaterielsByStations(Seq(5,
        // 9), 1).
        getMaterielsByStations(piezometerIds, 1)
      })
  }

  def getMaterielsByQualitometers(message: JsValue): String = {

    message.validate[(String, Seq[Int])](qualitometerIdsReads).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      element => {
        val(_, qualitometerIds) = element
        getMaterielsByStations(qualitometerIds, 3)
      })
  }

  def getMaterielsByHydrologicalStation(message: JsValue): String = {

    message.validate[(String, Seq[Int])](hydrologicalStationIdsReads).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      element => {
        val(_, hydrologicalStationIds) = element
        getMaterielsByStations(hydrologicalStationIds, 4)
      })
  }

  def getMaterielsByPluviometers(message: JsValue): String = {

    message.validate[(String, Seq[Int])](pluviometerIdsReads).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      element => {
        val(_, pluviometerIds) = element
        getMaterielsByStations(pluviometerIds, 2)
      })
  }

  def getMaterielsByInstallations(message: JsValue): String = {

    message.validate[(String, Seq[Int])](installationIdsReads).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      element => {
        val(_, installationIds) = element
        getMaterielsByStations(installationIds, 7)
      })
  }

  def getMaterielsByStations(stationIds: Seq[Int], stationType: Int): String = {
    // An empty id list returns "[]" without calling the DAO.
    if (stationIds.isEmpty)
      Json.toJson(Seq[MaterielsAssignatedOutput]()).toString()
    else
      // Serialization relies on the implicit Writes imported from the MaterielsAssignatedOutput
      // companion.
      Json.toJson(materielDao.getAllMaterielByStations(stationIds, stationType)).toString()
  }
}
