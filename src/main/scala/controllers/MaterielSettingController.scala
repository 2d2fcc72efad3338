/*
 * Handlers that take a JSON message and return a JSON string, reading and writing materiel types
 * and materiel setting rules through the two injected DAOs. Read-all handlers ignore the message
 * and serialize what the DAO returns. The other handlers validate the message with a Reads: a
 * failure becomes the string built by MaterielUtils.getJsonError, and a success goes to the DAO,
 * whose result is wrapped in a JSON object.
 */
package controllers

import javax.inject.Inject

import constants.MaterielTypeConstants
import fr.aquasys.daeau.materiel.domain.Input.MaterielTypeInput
import fr.aquasys.daeau.materiel.domain.model.{MaterielSettingRule, MaterielType}
import fr.aquasys.daeau.materiel.itf.{MaterielSettingRuleDao, MaterielTypeDao}
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.JsPath
import utils.MaterielUtils
import play.api.libs.json._
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._

class MaterielSettingController @Inject()(implicit logUtil: LogUtil,
                                          materielTypeDao: MaterielTypeDao,
                                          materielSettingRuleDao : MaterielSettingRuleDao) {

  /**
   * The message is ignored, and only types in the MAT_SITUATIONS_STATE category are returned.
   */
  def getAll(message: JsValue): String = {
    Json.toJson(materielTypeDao.get(MaterielTypeConstants.MAT_SITUATIONS_STATE)).toString()
  }

  def get(message: JsValue): String = {
    // The value parsed by materielTypeRead is used as the id, looked up within the situation-state
    // category, and a missing row yields a 404 error string.
    message.validate(MaterielType.materielTypeRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      id => materielTypeDao.get(MaterielTypeConstants.MAT_SITUATIONS_STATE, id) match {
        case Some(result) => Json.toJson(result).toString()
        case None => MaterielUtils.getJsonError(logUtil, s"Can't find situation state with id $id", 404)
      }
    )
  }

  def getType(message: JsValue): String = {
    Json.toJson(materielTypeDao.get(MaterielTypeConstants.MAT_TYPE)).toString()
  }

  def getAllMatType(message: JsValue): String = {
    Json.toJson(materielTypeDao.getAll).toString()
  }

  def createMatType(message: JsValue): String = {
    message.validate(MaterielTypeInput.typeRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      { case (materielType, field, user) =>
          // create returns a pair: the new type's id and the insert result.
          val (id, res) = materielTypeDao.create(materielType, field)

          // This uses the same update/insert/delete keys as updateMatType, plus the new id.
          Json.obj("update" -> 0,
                   "insert" -> res,
                   "delete" -> 0,
                   "id" -> id).toString()
      }
    )
  }

  def updateMatType(message: JsValue): String = {
    message.validate(MaterielType.materielTypeUserRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      { case (materielType, user) =>
          val res = materielTypeDao.update(materielType)

          Json.obj("update" -> res,
                   "insert" -> 0,
                   "delete" -> 0).toString()
      }
    )
  }

  def updateType(message: JsValue): String = {
    message.validate(MaterielTypeInput.typesRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      { case (types, user) =>
        // Every parsed type is written under the MAT_TYPE category, and the DAO's result goes
        // under "result" rather than the count keys.
        Json.obj("result" -> materielTypeDao.createAll(types,MaterielTypeConstants.MAT_TYPE,user)).toString()
      }
    )
  }

  /* MaterielSettingRules */

  def getAllSettingRule(message: JsValue): String = {
    Json.toJson(materielSettingRuleDao.getAll).toString()
  }

  /**
   * This expects {"rules": [...], "user": "..."}, and a missing key fails validation.
   */
  val rulesRead: Reads[(Seq[MaterielSettingRule], String)] = (
    (JsPath \ "rules").read[Seq[MaterielSettingRule]] and
      (JsPath \ "user").read[String]
    ).tupled

  def createAllSettingRule(message: JsValue): String = {
    message.validate(rulesRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      { case (rules, user) =>

        // The DAO's create result is returned under "insert".
        Json.obj("insert" -> materielSettingRuleDao.create(rules, user)).toString()
      }
    )
  }
}
