package controllers

import controllers.equipment._
import controllers.importExcel.ExcelController
import controllers.variousMateriel.{VariousMaterielController, VariousSituationController}
import fr.aquasys.daeau.supervision.SendStatus
import fr.aquasys.rabbitmq.api.RPC
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.daeau.referentials.parameter.itf.ParameterDao
import javax.inject.{Inject, Singleton}

import play.api.libs.ws.WSClient

/**
 * One instance per injector; all behaviour is inherited from RPC.
 *
 * Singleton scope means the injector builds one instance, so the constructor body, and with it
 * initCron, runs once per injector and not once per injection point. Removing the annotation would
 * start one more SendStatus for each place this class is injected. The injector must build every
 * parameter listed below before this class. Dropping one from the list means this class no longer
 * forces that controller to be created. Only logUtil, parameterDao and ws are used in the body.
 */
@Singleton
class MaterielController @Inject()()(implicit logUtil: LogUtil,
                                     variousMaterielController: VariousMaterielController,
                                     variousSituationController: VariousSituationController,
                                     materielSettingController: MaterielSettingController,
                                     equipmentController: EquipmentController,
                                     equipmentSituationController: EquipmentSituationController,
                                     equipmentPicturesController: EquipmentPicturesController,
                                     materielCampaignController: MaterielCampaignController,
                                     materielEventController: MaterielEventController,
                                     materielStationController: MaterielStationController,
                                     parameterDao: ParameterDao,
                                     excelcontroller: ExcelController,
                                     ws : WSClient) extends RPC {

  /**
   * The class body runs top to bottom at construction. This val must stay above the initCron call,
   * because a val read before its own line has run is still null and the call would throw.
   */
  val classSendStatus = new SendStatus(logUtil, parameterDao, ws)
  // This runs as a constructor side effect, so it fires as soon as the injector creates this
  // singleton. The "Materiel" label is passed as written. Any other class that calls initCron with
  // a different label gets its own, separate schedule.
  classSendStatus.initCron("Materiel")

}
