/*
 * Handles an equipment update message: it reads the user, the equipment input and the id, updates
 * that id through MaterielEquipmentDao and answers a JSON count. An invalid message gets the 400
 * JSON error from MaterielUtils.
 */
package controllers.equipment

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.Input.EquipmentWithMaterielsInput
import fr.aquasys.daeau.materiel.itf.equipment.MaterielEquipmentDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._
import utils.MaterielUtils

class EquipmentController @Inject()(logUtil: LogUtil, materielEquipmentDao: MaterielEquipmentDao) {

  val updateRead: Reads[(String, EquipmentWithMaterielsInput, Int)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "materiels").read[EquipmentWithMaterielsInput] and
      (JsPath \ "id").read[Int]).tupled

  def update(message: JsValue): String = {
    message.validate(updateRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      { case (user, materiels, id) =>
        // Only the equipment part of the input reaches the DAO; its returned value is the update
        // count, and insert and delete are always reported as 0.
        Json.obj("update" -> materielEquipmentDao.update(id, materiels.equipment, user), "insert" -> 0, "delete" -> 0).toString()
      }
    )
  }
}
