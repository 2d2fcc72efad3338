/*
 * Looks up the materiel of one piezometry campaign from a JSON message and returns it as a JSON
 * string. The id read from the message goes to the DAO, and the DAO's result is serialized with
 * MaterielCampaign's format.
 */
package controllers

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.model.MaterielCampaign
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentSituation
import fr.aquasys.daeau.materiel.itf.MaterielPiezometryCampaignDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils

class MaterielCampaignController @Inject() (logUtil: LogUtil,
                                            materielPiezometryCampaignDao: MaterielPiezometryCampaignDao) {

  /**
   * If validation fails, the caller gets the string from MaterielUtils.getJsonError instead of a
   * campaign list, so both outcomes come back as a String.
   */
  def getCampaignMateriels(message: JsValue) : String = {
    message.validate(EquipmentSituation.equipmentIdRead)
      .fold(
        error => MaterielUtils.getJsonError(logUtil, error.toString),
        id => Json.toJson(materielPiezometryCampaignDao.getPiezometryCampaignMateriels(id))(MaterielCampaign.materielCampaignFormat)
          .toString()
      )
  }
}
