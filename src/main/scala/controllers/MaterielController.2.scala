package controllers

import controllers.central._
import controllers.counter.CounterController
import controllers.equipment._
import controllers.events.MaterielEventsController
import controllers.importExcel.ExcelController
import controllers.powerSupply._
import controllers.pump.PumpController
import controllers.sensor._
import controllers.sim._
import controllers.subscription.{SubscriptionAssignmentController, SubscriptionController, SubscriptionSituationController}
import controllers.telecom.{TelecomAssignmentController, TelecomController, TelecomFilesController, TelecomPicturesController, TelecomSituationController}
import controllers.variousMateriel.{VariousAssignmentController, VariousFilesController, VariousMaterielController, VariousPicturesController, VariousSituationController}
import fr.aquasys.daeau.supervision.SendStatus
import fr.aquasys.rabbitmq.api.RPC
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.daeau.referentials.parameter.itf.ParameterDao
import javax.inject.{Inject, Singleton}

import play.api.libs.ws.WSClient

/**
 * Singleton scope means the injector builds one instance, so the constructor body, and with it
 * initCron, runs once per injector and not once per injection point. Removing the annotation would
 * start one more SendStatus for each place this class is injected. The injector must build every
 * parameter listed below before this class. Dropping one from the list means this class no longer
 * forces that controller to be created. Only logUtil, parameterDao and ws are used in the body.
 */
@Singleton
class MaterielController @Inject()()(implicit logUtil: LogUtil,
                                     centralController: CentralController,
                                     centralSituationController: CentralSituationController,
                                     centralAssignmentController: CentralAssignmentController,
                                     centralRangeController: CentralRangeController,
                                     centralChannelController: CentralChannelController,
                                     centralPicturesController: CentralPicturesController,
                                     centralFilesController: CentralFilesController,
                                     sensorController: SensorController,
                                     sensorSituationController: SensorSituationController,
                                     sensorAssignmentController: SensorAssignmentController,
                                     sensorPicturesController: SensorPicturesController,
                                     sensorFilesController: SensorFilesController,
                                     powerSupplyController: PowerSupplyController,
                                     powerSupplySituationController: PowerSupplySituationController,
                                     powerSupplyAssignmentController: PowerSupplyAssignmentController,
                                     powerSupplyPicturesController: PowerSupplyPicturesController,
                                     powerSupplyFilesController: PowerSupplyFilesController,
                                     simController: SimController,
                                     simSituationController: SimSituationController,
                                     simAssignmentController: SimAssignmentController,
                                     simPicturesController: SimPicturesController,
                                     simFilesController: SimFilesController,
                                     simSubscriptionController: SimSubscriptionController,
                                     subscriptionController: SubscriptionController,
                                     subscriptionSituationController: SubscriptionSituationController,
                                     subscriptionAssignmentController: SubscriptionAssignmentController,
                                     variousMaterielController: VariousMaterielController,
                                     variousSituationController: VariousSituationController,
                                     variousAssignmentController: VariousAssignmentController,
                                     variousPicturesController: VariousPicturesController,
                                     variousFilesController: VariousFilesController,
                                     telecomController: TelecomController,
                                     telecomSituationController: TelecomSituationController,
                                     telecomAssignmentController: TelecomAssignmentController,
                                     telecomPicturesController: TelecomPicturesController,
                                     telecomFilesController: TelecomFilesController,
                                     providerController: ProviderController,
                                     materielSettingController: MaterielSettingController,
                                     monitoredMaterielController: MonitoredMaterielController,
                                     equipmentController: EquipmentController,
                                     equipmentSituationController: EquipmentSituationController,
                                     equipmentAssignmentController: EquipmentAssignmentController,
                                     equipmentPicturesController: EquipmentPicturesController,
                                     equipmentFilesController: EquipmentFilesController,
                                     materielCampaignController: MaterielCampaignController,
                                     materielEventController: MaterielEventController,
                                     materielStationController: MaterielStationController,
                                     pumpController: PumpController,
                                     counterController: CounterController,
                                     parameterDao: ParameterDao,
                                     excelcontroller: ExcelController,
                                     eventsController: MaterielEventsController,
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
