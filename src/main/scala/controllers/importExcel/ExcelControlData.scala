/*
 * Checks the rows read from an Excel import (water points, access, events, networks, equipment,
 * movements, phone lines, interventions and contacts) against each other and against the database.
 * Each check* method builds and returns its own list of messages, with one entry per offending
 * row, so an empty list means that sheet passed. Several of these methods also write to the
 * database and the job log keyed by jobExecutionId, creating codes, networks, piezometers, types
 * or contributors. The checkAndFind* helpers turn a name or serial number into a database id, and
 * some of them create a missing type. Network codes resolve in checkPiezoBdd only after
 * checkNetWork has stored those networks.
 */
package controllers.importExcel

import javax.inject.Inject

import constants.MaterielTypeConstants
import domain.model.importExcel._
import fr.aquasys.daeau.materiel.domain.model.central.{CentralChannel, CentralChannelType, CentralRange, CentralType}
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentType
import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupplyType
import fr.aquasys.daeau.materiel.domain.model.sensor.SensorType
import fr.aquasys.daeau.materiel.domain.model.sim.SimType
import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomType
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMaterielType
import fr.aquasys.daeau.materiel.itf.central.{CentralChannelDao, CentralChannelTypeDao, CentralTypeDao, MaterielCentralDao}
import fr.aquasys.daeau.materiel.itf.equipment.EquipmentSituationDao
import fr.aquasys.daeau.materiel.itf.powerSupply.{MaterielPowerSupplyDao, PowerSupplyTypeDao}
import fr.aquasys.daeau.materiel.itf.sensor.{MaterielSensorDao, SensorTypeDao}
import fr.aquasys.daeau.materiel.itf.sim.SimTypeDao
import fr.aquasys.daeau.materiel.itf.telecom.{TelecomDao, TelecomTypeDao}
import fr.aquasys.daeau.materiel.itf.variousMateriel.{MaterielVariousMaterielDao, VariousMaterielTypeDao}
import fr.aquasys.daeau.materiel.itf.MaterielTypeDao
import fr.aquasys.daeau.piezometry.domain.PiezometerWithLinks
import fr.aquasys.daeau.piezometry.itf.PiezometerDaeau
import fr.aquasys.daeau.referentials.city.itf.CityDao
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.contributor.model.ContributorSandre
import fr.aquasys.daeau.referentials.network.dao.NetworkDao
import fr.aquasys.daeau.referentials.network.domain.NetworkInput
import fr.aquasys.daeau.referentials.network.model.Network
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.daeau.referentials.sandreCode.model.SandreCode
import fr.aquasys.daeau.station.links.network.StationNetworkDao
import fr.aquasys.daeau.station.links.network.StationNetwork
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.JobLogUtil
import org.joda.time.DateTime

/**
 * All state lives in the injected DAOs, and every method starts a fresh local list, so calls do
 * not affect one another through fields. The constructor parameter JobLogUtil shadows the imported
 * type name, which means every JobLogUtil.log call in the class goes through the injected
 * instance.
 */
class ExcelControlData @Inject()(logUtil: LogUtil,
                                 JobLogUtil: JobLogUtil,
                                 piezometerDaeau: PiezometerDaeau,
                                 contributorDao: ContributorsDao,
                                 codeSandreDao : SandreCodeDao,
                                 materielTypeDao : MaterielTypeDao,
                                 matTelecomTypeDao : TelecomTypeDao,
                                 simTypeDao : SimTypeDao,
                                 centralTypeDao : CentralTypeDao,
                                 powerSupplyTypeDao : PowerSupplyTypeDao,
                                 sensorTypeDao : SensorTypeDao,
                                 variousMaterielTypeDao: VariousMaterielTypeDao,
                                 centralChannelTypeDao : CentralChannelTypeDao,
                                 centralChannelDao : CentralChannelDao,
                                 matPowerSupplyDao : MaterielPowerSupplyDao,
                                 matTelecomDao : TelecomDao,
                                 variousMaterielDao : MaterielVariousMaterielDao,
                                 materielSensorDao : MaterielSensorDao,
                                 materielCentralDao : MaterielCentralDao,
                                 networkDao : NetworkDao,
                                 stationNetworkDao: StationNetworkDao,
                                 equipmentSituationDao : EquipmentSituationDao,
                                 cityDao : CityDao){
 /**
  * Writes the exception message to the job log at ERROR level with an empty sheet name, and
  * rethrows nothing, so the caller carries on after the call.
  */
 def handleError(e: Exception, jobExecutionId : Long): Unit = {

   JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, e.getMessage, "")
 }

  // Each Acces row must point at a water point from the POINTS_EAU rows. A row with no match
  // produces one message, and an empty TabAcces gives an empty list.
  def checkAcces(TabPiezo : Seq[PiezoExcel],
                 TabAcces : Seq[Acces]) : Seq[String] = {
    // Check code BSS
   var l : Seq[String] = Seq()
   for (acc <- TabAcces) {
     // Matching is by substring, not equality: a point is found when its codebss contains the
     // access code, so access code "AB" matches a point whose codebss is "XABY".
     if (TabPiezo.find(pteau => pteau.codebss.indexOf(acc.codebss) >= 0).isEmpty) {
       l = l :+ { "in the sheet Acces, at the line " + acc.rownum + "  , this code is unknown : " + acc.codebss}
     }
   }
    l
  }

  // Checks each access row's accessibility label against the ACCESSIBILITES.TYPE_CONDITION codes.
  // Any label not found is inserted on the spot, and a message is still returned for that row.
  def checkAccesBdd(TabPiezo : Seq[PiezoExcel],
                    TabAcces : Seq[Acces], user: String, jobExecutionId : Long) : Seq[String] = {
    // Check accessibility codes, unknown ones are created
    var l : Seq[String] = Seq()

    for (acc <- TabAcces) {

                // The lookup runs once per row, so two rows with the same unknown label both reach
                // the insert unless the first insert makes exist true for the second.
                val accCode = codeSandreDao.exist("ACCESSIBILITES.TYPE_CONDITION", acc.accessibilite)
                 if (accCode == false){
                   // The new code is built from the row's accessibility text, the current time,
                   // the user and jobExecutionId.
                   val sandre = SandreCode("ACCESSIBILITES.TYPE_CONDITION", 0, acc.accessibilite,None, Some(new DateTime()),None,Some(user),None,None,None,None,Some(jobExecutionId),Some(user),None)
                   val numInsertCodeSandre = codeSandreDao.createSandreCodeFromLabel(sandre,Some(user))
                   // A positive row count from createSandreCodeFromLabel counts as success and is
                   // logged at INFO. Zero or less is logged at ERROR.
                   if (numInsertCodeSandre > 0){                   JobLogUtil.log(jobExecutionId,MaterielTypeConstants.INFO,  "In the sheet ACCES, Create new sandre code ACCESSIBILITES.TYPE_CONDITION on line " + acc.rownum + " in BDD : " + acc.accessibilite, "ACCES")
                     }
                   else{
                     JobLogUtil.log(jobExecutionId,MaterielTypeConstants.ERROR,  "In the sheet ACCES, Error on insert new sandre code ACCESSIBILITES.TYPE_CONDITION on line " + acc.rownum + " in BDD : " + acc.accessibilite, "ACCES")
                   }

                   // The message is added whether or not the insert worked, so the caller learns
                   // about every label that was missing before this run.
                   l = l :+ {"in the sheet ACCES, at the line " + acc.rownum + "  , this 'Accessibilité is unknown in BDD : " + acc.accessibilite}
                 }

    }
    l
  }

  // Same rule as checkAcces, applied to the Evenements rows: each event's code must be a substring
  // of some water point's codebss.
  def checkEvt(TabPiezo : Seq[PiezoExcel],
               TabEvt : Seq[EvtExcel]) : Seq[String] = {
    // Check code BSS
    var l : Seq[String] = Seq()
    for (evt <- TabEvt) {
      if (TabPiezo.find(pteau => pteau.codebss.indexOf(evt.codebss) >= 0).isEmpty) {
        l = l :+ { "in the sheet Evenements, at the line " + evt.rownum + "  , this code is unknown : " + evt.codebss}
      }
    }
    l
  }

  // Stores every network row: it updates the stored network that has the same sandre code, or
  // creates a new one when there is none. Only failed writes add messages, so an empty result
  // means every row was saved.
  def checkNetWork(TabNetWork : Seq[NetworkExcel], user : String,jobExecutionId : Long) : Seq[String] = {
    var l : Seq[String] = Seq()
    for (reso <- TabNetWork){

      def findAdminCode() = {
        // The administrator is resolved by contributor name. A missing or unknown name leaves the
        // network without an administrator and does not fail the row.
        reso.administratorCode.flatMap(contributorDao.getByNom)
      }
      val adminCode = findAdminCode()

      def findNetWork() = {
        networkDao.getBySandreCode(reso.networkcode)
      }
      val bySandreCode = findNetWork()

     // The presence of a stored network with this sandre code is the only thing that decides
     // between update and insert. The name, mnemonic and so on play no part.
     bySandreCode match {
        case Some(net) => {
          // The update keeps the stored code, dce and toEdit values and takes the name, mnemonic,
          // finality, comment and administrator from the sheet row.
          val network = new Network(net.code,
            reso.name,
            reso.mnemonic,
            reso.finality,
          net.dce,
              reso.comment,
            Some(reso.networkcode),
          net.toEdit,
              adminCode.map(_.toInt), Some(jobExecutionId))

          val resultUpdateNetwork = networkDao.update(network, Some(user))
          // A successful update is silent. A result of zero or less is logged, under INFO level,
          // and reported.
          if (resultUpdateNetwork > 0) {
          } else {
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "In the sheet RESEAU, Error on update new network on line " + reso.rownum + " in BDD : " + reso.networkcode, "RESEAU")
            l = l :+ {
              "Error on update Reseau in BDD : " + reso.networkcode
            }

          }
        }
        case _ => {
          // A new network is sent with id 0, and dce and toEdit are left empty. The first element
          // of the tuple returned by create is read as the outcome.
          val network = new NetworkInput(0,
            reso.name,
            reso.mnemonic,
            reso.finality,
            None,
            reso.comment,
            Some(reso.networkcode),
            None,
            adminCode.map(_.toInt), Some(jobExecutionId))

          val resultInsertNetwork = networkDao.create(network, Some(user))
          // A positive first element means the insert worked. Otherwise the row is logged and
          // reported, in the same way as a failed update.
          if (resultInsertNetwork._1 > 0) {
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "In the sheet RESEAU, Create new network on line " + reso.rownum + " in BDD : " + reso.networkcode, "RESEAU")
          } else {
            JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, "In the sheet RESEAU, Error on insert new network on line " + reso.rownum + " in BDD : " + reso.networkcode, "RESEAU")
            l = l :+ {
              "Error on inser Reseau in BDD : " + reso.networkcode
            }
          }
        }
      }
    }
    l
  }

  // A water point whose network code is set must find a network row whose own code contains it.
  // Points with no network code are skipped.
  def checkPiezo(TabPiezo : Seq[PiezoExcel],
                 TabNetWork : Seq[NetworkExcel]) : Seq[String] = {
    // Check code network
    var l : Seq[String] = Seq()
    for (pteau <- TabPiezo){
      // Example: the point code "R1" is accepted by a sheet network "R12", because the sheet's
      // code contains the point's code.
      if (!pteau.networkcode.isEmpty &&  TabNetWork.find(reso => reso.networkcode.indexOf(pteau.networkcode.get) >= 0).isEmpty) {

            l = l :+ {
          "in the sheet POINTS_EAU, at the line " + pteau.rownum + "  , this code reseau  is unknown : " + pteau.networkcode.get
        }
      }
    }
    l
  }

  // The national network check tests containment in the other direction. The point's national code
  // must contain some sheet network code, so national code "R12" is accepted by a sheet network
  // "R1".
  def checkPiezoNetWorkNat(TabPiezo : Seq[PiezoExcel],
                 TabNetWork : Seq[NetworkExcel]) : Seq[String] = {
    // Check code network
    var l : Seq[String] = Seq()
    for (pteau <- TabPiezo){
    // A national code that is None or empty is skipped, so the inner isEmpty test only ever sees
    // defined, non-empty values.
    if (pteau.networkcodeNat.getOrElse("") != ""){
      if (!pteau.networkcodeNat.isEmpty && TabNetWork.find(reso => pteau.networkcodeNat.get.indexOf(reso.networkcode) >= 0).isEmpty) {
        
        l = l :+ {
          "in the sheet POINTS_EAU, at the line " + pteau.rownum + "  , this code reseau national is unknown : " + pteau.networkcodeNat.get +"!"
        }
      }}
    }
    l
  }

  // Creates or updates each water point in the database. An existing piezometer gets its network
  // links rebuilt. A missing one is inserted together with its links. Only a failed insert adds a
  // message.
  def checkPiezoBdd(TabPiezo : Seq[PiezoExcel],
                    TabNetWork : Seq[NetworkExcel], user : String,jobExecutionId : Long) : Seq[String] = {
    var l : Seq[String] = Seq()
    for (pto <- TabPiezo){

      def findPiezo() ={
        // The lookup key is codePiezo when present and codebss otherwise, and the same choice
        // fills the code field at insert time.
        val codepiez = if (pto.codePiezo.isDefined) {
          pto.codePiezo.get
        } else {
          pto.codebss
        }
        piezometerDaeau.findPiezoByBssOrNewBss(pto.codebss,codepiez)
      }

      findPiezo() match {
        case Some(piezometer) => {
          def findRes() ={
            pto.networkcode.flatMap(networkDao.getBySandreCode)
          }
          // An unknown or absent network code becomes 0, and 0 later means that no link is made.
          val idres = findRes() match {
            case Some(netwo) =>{
              netwo.code
            }
            case _ => 0
          }
          def findResNat() ={
            if(pto.networkcodeNat.isDefined) networkDao.getBySandreCode(pto.networkcodeNat.get)
            else None
          }
          val idresNat = findResNat() match {
            case Some(netwo) =>{
              netwo.code
            }case _ => 0
          }
          // The stored links are reused, minus any link to either resolved network. For example,
          // existing links 3 and 7 with idres 7 and idresNat 0 keep link 3 and drop 7, and they
          // also drop any link whose idNetwork is 0. Every stored link must carry an idNetwork,
          // because .get is called on it.
          var sn = stationNetworkDao.getNetworks("PIEZOMETRY", piezometer.id).filter(network => network.idNetwork.get != idresNat).filter(network => network.idNetwork.get != idres)
          // Links are re-added with the row's start and end dates, so link 7 from the example
          // comes back carrying the new dates.
          if(idresNat > 0) sn :+= StationNetwork(0, Some(idresNat), pto.datedeb, pto.datefin)
          if(idres > 0) sn :+= StationNetwork(0, Some(idres), pto.datedeb, pto.datefin)
          // The whole rebuilt list is passed to updateNetworks for this piezometer under the
          // PIEZOMETRY station type.
          stationNetworkDao.updateNetworks("PIEZOMETRY", piezometer.id, sn)
        }
        case _ => {

          def findRes() ={
            pto.networkcode.flatMap(networkDao.getBySandreCode)
          }
          val idres = findRes() match {
            case Some(netwo) =>{
              netwo.code
            }
            case _ => 0
          }
          def findResNat() ={
            pto.networkcodeNat.flatMap(networkDao.getBySandreCode)
          }
          val idresNat = findResNat() match {
            case Some(netwo) =>{
              netwo.code
            }
            case _ => 0
          }

          // Both links are built even when an id resolved to 0, and the filter below removes those
          // before the insert.
          val StaNet = StationNetwork(0,Some(idres),pto.datedeb,pto.datefin)
          val StaNetNat = StationNetwork(0,Some(idresNat),pto.datedeb,pto.datefin)

          // A new piezometer gets the main and the national network links, with the row's start and
          // end dates. As on an existing piezometer, a code that resolved to 0 adds no link.
          val piezometer = PiezometerWithLinks(codeCommune = pto.commune, entranceFee = None,
            code = {if (pto.codePiezo.isDefined) {Some(pto.codePiezo.get)} else {Some(pto.codebss)}},
            dateCreate = Some(new DateTime()), description = pto.name,networks = Some(Seq(StaNet,StaNetNat).filter(_.idNetwork.get > 0)),
            jobExecutionId = Some(jobExecutionId.toInt), codeUser = Some(user), dateUpdate = Some(new DateTime()))
          // The piezometer is created with the row's commune and name as description, the current
          // time as creation and update date, and jobExecutionId narrowed to Int.
          val resultInsertPiezo = piezometerDaeau.insert(piezometer,user)

          // A None result, or one whose first element is 0 or less, is counted as a failed insert
          // and reported under the row's codebss.
          resultInsertPiezo match {
            case Some(res) =>{
              if (res._1 <= 0) {
                l = l :+ {
                  "Error on insert new piezometer : " + pto.codebss
                }
              }
            }
            case _ => l = l :+ {
              "Error on insert new piezometer : " + pto.codebss
            }
          }
        }
      }
    }
    l
  }

  /************************************************************************************************************************************************************************************************************/
  /**********************************************************************************  CENTRALES  **************************************************************************************************************/

  /********************************************************************************************************************************************************
   * ***************************************************** VOIE DE CENTRALE ***************************************************************************************/
  def checkAndFindCentralChannelType(centralChannelType : CentralChannelType, jobExecutionId : Long, rowNumber : Int, user: String) : Int = {
    // Looks up the channel type by its voie and central type and returns the stored id. If there
    // is none, it creates one and returns the new id. The creation message from create is not
    // used, and voie must be defined, because .get is called on it.
    val centralChannelTypeResult = centralChannelTypeDao.findByName(centralChannelType.voie.get,centralChannelType.centralType)
    centralChannelTypeResult match {
      case Some(code) => code
      case _ => {
        val (id, message) = centralChannelTypeDao.create(centralChannelType)
        JobLogUtil.log(jobExecutionId,MaterielTypeConstants.INFO,  " this 'mat_centrales_voie_types ' " + centralChannelType.voie + " has been add in BDD","")
        id
      }
    }
  }

  /********************************************************************************************************************************************************
   * ***************************************************** VOIE DE CENTRALE ***************************************************************************************/
  def checkAndFindCentralChannel(centralChannel : CentralChannel, jobExecutionId : Long, rowNumber : Int, user: String) : Int = {
    // Looks up the channel by name within the given channelId and returns its id. A missing
    // channel is created with the user and logged. Both name and channelId must be defined.
    val centralChannelResult = centralChannelDao.findByNameAndCentral(centralChannel.name.get,centralChannel.channelId.get)
    centralChannelResult match {
      case Some(code) => code
      case _ => {
        val (id, message) = centralChannelDao.create(centralChannel,user)
        JobLogUtil.log(jobExecutionId,MaterielTypeConstants.INFO,  " this 'mat_centrales_voie_types ' " + centralChannel.name.get + " has been add in BDD","")
        id
      }
    }
  }

  /********************************************************************************************************************************************************
   * ***************************************************** ALIMENTATION ***************************************************************************************/
  def checkAndFindTypePowerSupply3(typePowerSupply : PowerSupplyType, jobExecutionId : Long, rowNumber : Int, user: String) : Int = {
    // Searches power supply types by name with provider 0. An unknown name triggers a WARNING for
    // the LEX-EQUIPEMENT row, then creation, and the method returns the new id in either case.
    val powerSupplyTypeResult = powerSupplyTypeDao.findByName(typePowerSupply.name.get,0)
    powerSupplyTypeResult match {
      case Some(code) => code
      case _ => {
        JobLogUtil.log(jobExecutionId,MaterielTypeConstants.WARNING,  " in the sheet LEX-EQUIPEMENT, at the line " + rowNumber + "  , this type alimentation is unknown in BDD : " + typePowerSupply.name.get, "EQUIPEMENT")
        val (id, message) = powerSupplyTypeDao.createPowerSupplyType(typePowerSupply,user)
        JobLogUtil.log(jobExecutionId,MaterielTypeConstants.INFO,  " this 'Type Alimentation' " + typePowerSupply.name.get + " has been add in BDD","")
        id
      }
    }
  }

  // Returns None when the type has no usable name, which means an undefined name or one that is
  // blank after trimming. Otherwise it searches by name under the type's provider, or provider 0
  // when none is set. An unknown type is created and its new id returned.
  def checkAndFindTypePowerSupply(powerSupplyType : PowerSupplyType, jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    if (!powerSupplyType.name.isEmpty && powerSupplyType.name != null && powerSupplyType.name.get.trim != null && powerSupplyType.name.get.trim.length > 0) {
      val powerSupplyTypeResult = powerSupplyTypeDao.findByName(powerSupplyType.name.get, if (powerSupplyType.provider.isDefined) {
        powerSupplyType.provider.get
      } else {
        0
      })
      powerSupplyTypeResult match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet LEX-EQUIPEMENT, at the line " + rowNumber + "  , this 'Type Batterie' is unknown in BDD : " + powerSupplyType.name, "EQUIPEMENT")
          val (id, message) = powerSupplyTypeDao.createPowerSupplyType(powerSupplyType, user)
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, " this 'Type Batterie' " + powerSupplyType.name.get + " has been add in BDD", "")
          Some(id)
        }
      }
    }
    else
      None
  }

  // Lookup only: it never creates. A blank name gives None without a query, an unknown name gives
  // None, and the provider is always 0.
  def checkAndFindTypePowerSupply(name : String, jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    if (name.trim.isEmpty) {
      None
    } else {

      val powerSupplyTypeResult = powerSupplyTypeDao.findByName(name, 0)
      powerSupplyTypeResult match {
        case Some(code) => Some(code)
        case _ => None
      }
    }
  }

  /** ***************************************************** Fabricant ****************************************************************************************/
  def checkContributor(name : String, jobExecutionId : Long, rowNumber : Int, user: String, sheetName : String) : Option[Int] = {
    // Resolves a contributor by exact name through getByNom. If there is none, it inserts one
    // through insertLigth and returns that id, so a non-blank name always yields Some. A blank
    // name gives None.
    if (name.trim.isEmpty) {
      None
    } else {
      val contributorResult = contributorDao.getByNom(name)
      contributorResult match {
        case Some(code) => Some(code.toInt)
        case _ => {
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, " In bdd insert contributor  : " + name,sheetName)
          Some(contributorDao.insertLigth(name, user, Some(jobExecutionId)))
        }
      }
    }
  }

  /********************************************************************************************************************************************************
    * ***************************************************** CAPTEUR ***************************************************************************************/
  def checkAndFindTypeSensor(name : String, provider : Option[Int],  jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    // Lookup only, by name and optional provider. A blank or unknown name gives None and writes
    // nothing to the log.
    if (name.trim.isEmpty) {
      None
    } else {

      val typeSensorResult = sensorTypeDao.findByName(name,provider)
      typeSensorResult match {
        case Some(code) => Some(code)
        case _ => {
      None
        }
      }
    }
  }

  // Lookup only, by serial number and optional provider. A blank serial number or one that is not
  // found gives None.
  def checkAndFindSensor(num : String, provider : Option[Int], jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    if (num.trim.isEmpty) {
      None
    } else {

      val SensorResult = materielSensorDao.findBySerialNumber(num,provider)
      SensorResult match {
        case Some(code) => Some(code)
        case _ => None
      }
    }
  }

  /** *************************************************** Modem Mode de télétransmission*************************************************************************/
  def checkAndFindTypeAbonnement(tt : String, jobExecutionId : Long, rowNumber : Int) : Int = {
    // Converts a teletransmission mode label into its MAT_TELECOM.TYPE id. A blank label gives 0
    // and an unknown one gives -1 after an ERROR log entry, so the caller has to tell apart 0
    // (none given) from a negative value (unknown).
    if (tt.trim.isEmpty) {
      0
    } else {
      val ttResult = materielTypeDao.getId("MAT_TELECOM.TYPE",tt)
      ttResult match {
        case Some(code) => code
        case _ => {
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, "in the sheet LEX-EQUIPEMENT, at the line " + rowNumber + "  , this 'Mode Télétransmission' is unknown in BDD MAT_TYPES : " + tt, "LEX-EQUIPEMENT")
          -1
        }
      }
    }
  }

  /** ***************************************************** MODEM ****************************************************************************************/
  def checkAndFindModem(num : String, provider : Option[Int],jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    // Looks up a modem by serial number. The provider must be defined whenever num is non-blank,
    // because provider.get is called. An unknown modem is logged as a WARNING and gives None, and
    // nothing is created.
    if (num.trim.isEmpty) {
      None
    } else {

      val modemResult = matTelecomDao.getBySerialNumber(num,provider.get)
      modemResult match {
        case Some(code) => Some(code.toInt)
        case _ => {
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet EQUIPEMENT, at the line " + rowNumber + "  , this 'Type Modem' is unknown in BDD : " + num, "EQUIPEMENT")
          None
        }
      }
    }
  }

  /** ***************************************************** TYPE MODEM ****************************************************************************************/
  def checkAndFindModemType(tt : TelecomType, jobExecutionId : Long, rowNumber : Int, user: String) : Int = {
    // Resolves a telecom type by name and provider and creates it when it is unknown. A missing or
    // blank name gives 0 instead of an id, so 0 here means that no type was given.
    if (!tt.name.isEmpty && tt.name != null && tt.name.get.trim != null && tt.name.get.trim.length > 0) {
      val ttResult = matTelecomTypeDao.findByName(tt.name.get,tt.provider)
      ttResult match {
        case Some(code) => code
        case _ => {
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet LEX-EQUIPEMENT, at the line " + rowNumber + "  , this 'Type Télétransmission' is unknown in BDD : " + tt.name.get, "LEX-EQUIPEMENT")
          val (id, message) = matTelecomTypeDao.createTelecomType(tt,user)
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, " this 'Type Teletransmission' " + tt.name.get + " has been add in BDD","LEX-EQUIPEMENT")
          id
        }
      }
    } else {
      0
    }
  }

  // Lookup only, by name and optional provider. A blank or unknown name gives None and nothing is
  // logged.
  def checkAndFindTypeModem(name : String, provider : Option[Int], jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    if (name.trim.isEmpty) {
      None
    } else {

      val TypeModemResult = matTelecomTypeDao.findByName(name, provider)
      TypeModemResult match {
        case Some(code) => Some(code)
        case _ => None
      }
    }
  }

  /** ***************************************************** ALIMENTATION ****************************************************************************************/
  def checkAndFindPowerSupply(num : String,  jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    // Looks up a power supply by serial number with no provider filter. An unknown serial number
    // is logged as a WARNING and gives None, and nothing is created.
    if (num.trim.isEmpty) {
      None
    } else {

      val modemResult = matPowerSupplyDao.findBySerialNumber(num,None)
      modemResult match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet EQUIPEMENT, at the line " + rowNumber + "  , this 'Type Batterie' is unknown in BDD : " + num, "EQUIPEMENT")
          None
        }
      }
    }
  }
  /** ***************************************************** Autre ****************************************************************************************/
  def checkAndFindTypeVarious(variousMaterielType : VariousMaterielType, jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    // Same pattern as the PowerSupplyType overload: a missing or blank name gives None, a known
    // name gives its id, and an unknown name is created under its provider, with the new id
    // returned.
    if (!variousMaterielType.name.isEmpty && variousMaterielType.name != null && variousMaterielType.name.get.trim != null && variousMaterielType.name.get.trim.length > 0) {
      val variousMaterielTypeResult = variousMaterielTypeDao.findByName(variousMaterielType.name.get,variousMaterielType.provider)
      variousMaterielTypeResult match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet LEX-EQUIPEMENT, at the line " + rowNumber + "  , this 'Type Batterie' is unknown in BDD : " + variousMaterielType.name, "EQUIPEMENT")
          val (id, message) = variousMaterielTypeDao.createVariousMaterielType(variousMaterielType,user)
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, " this 'Type Batterie' " + variousMaterielType.name + " has been add in BDD","")
          Some(id)
        }
      }
    } else {
      None
    }
  }

  // Lookup only, by serial number and optional provider. An unknown serial number is logged as a
  // WARNING and gives None.
  def checkAndFindVarious(num : String, provider : Option[Int], jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    if (num.trim.isEmpty) {
      None
    } else {

      val variousResult = variousMaterielDao.findBySerialNumber(num,provider)
      variousResult match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet EQUIPEMENT, at the line " + rowNumber + "  , this 'Type Various' is unknown in BDD : " + num, "EQUIPEMENT")
          None
        }
      }
    }
  }

  // Lookup-only twin of the VariousMaterielType overload. It never creates, and it returns None
  // for a blank or unknown name.
  def checkAndFindTypeVarious(name : String, provider : Option[Int], jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    if (name.trim.isEmpty) {
      None
    } else {

      val variousMaterielTypeResult = variousMaterielTypeDao.findByName(name, provider)
      variousMaterielTypeResult match {
        case Some(code) => Some(code)
        case _ => None
      }
    }
  }

  /** ***************************************************** Capteur ****************************************************************************************/
  def checkAndFindTypeSensor(sensorType : SensorType, jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    // Resolves a sensor type by name and provider and creates it when it is unknown. A missing or
    // blank name gives None, and the name-based overload above never creates anything.
    if (!sensorType.name.isEmpty && sensorType.name != null && sensorType.name.get.trim != null && sensorType.name.get.trim.length > 0) {
      val typeSensorResult = sensorTypeDao.findByName(sensorType.name.get,sensorType.provider)
      typeSensorResult match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet LEX-EQUIPEMENT, at the line " + rowNumber + "  , this 'Type Sensor' is unknown in BDD : " + sensorType.name, "EQUIPEMENT")
          val (id, message) = sensorTypeDao.createSensorType(sensorType,user)
          JobLogUtil.log(jobExecutionId,MaterielTypeConstants.INFO,  " this 'Type Capteur' " + sensorType.name + " has been add in BDD","")
          Some(id)
        }
      }
    }
    else
      None
  }

  /** ***************************************************** Centrale ****************************************************************************************/
  def checkAndFindCentral(num : String, provider : Option[Int],jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    // Lookup only, by serial number and optional provider. An unknown central is logged as a
    // WARNING and gives None.
    if (num.trim.isEmpty) {
      None
    } else {

      val centralResult = materielCentralDao.findBySerialNumber(num,provider)
      centralResult match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet EQUIPEMENT, at the line " + rowNumber + "  , this 'Type Centrale' is unknown in BDD : " + num, "EQUIPEMENT")
          None
        }
      }
    }
  }

  // Lookup only, by name and optional provider. Blank and unknown names both give None without any
  // log entry.
  def checkAndFindTypeCentral(name : String, provider : Option[Int],jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    if (name.trim.isEmpty) {
      None
    } else {
      val centralTypeResult = centralTypeDao.findByName(name,provider)
      centralTypeResult match {
        case Some(code) => Some(code)
        case _ => {
          None
        }
      }
    }
  }
  /** ***************************************************** Type Centrale ****************************************************************************************/
  def checkAndFindTypeCentral(materielType : CentralType, jobExecutionId : Long, rowNumber : Int, user: String) : Option[Int] = {
    // Resolves a central type by name and provider and creates it when it is unknown. A missing or
    // blank name gives None, and an existing or newly created type gives Some(id).
    if (!materielType.name.isEmpty && materielType.name != null && materielType.name.get.trim != null && materielType.name.get.trim.length > 0) {
      val centralTypeResult = centralTypeDao.findByName(materielType.name.get,materielType.provider)
      centralTypeResult match {
        case Some(code) => Some(code)
        case _ => {
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.WARNING, "in the sheet LEX-EQUIPEMENT, at the line " + rowNumber + "  , this 'Type Central' is unknown in BDD : " + materielType.name, "EQUIPEMENT")
          val (id, message) = centralTypeDao.createCentralType(materielType,user)
          JobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, " this 'Type Central' " + materielType.name + " has been add in BDD","")
          Some(id)
        }
      }
    }
    else
      None
  }

  // Reports each PARAMETRAGES range whose teletransmission mode id is negative, which
  // checkAndFindTypeAbonnement uses to mark an unknown label. Ranges with no mode or a mode of 0
  // or more pass.
  def checkParam(TabcentralRanges : Seq[CentralRange], user: String, jobExecutionId : Long) : Seq[String] = {
    var l : Seq[String] = Seq()

    for (equip <- TabcentralRanges) {
      if (equip.modetransmission.isDefined && equip.modetransmission.get < 0){
        l = l :+ {
          "in the sheet PARAMETRAGES,  'Type Télétransmission' is unknown in BDD for  " + equip.modetransmission
        }
      }

    }
    l
  }

  // Reports each LEX-EQUIPEMENT row whose telecomType id is negative. Rows with no telecomType, or
  // a telecomType of 0 or more, pass.
  def checkLexEquip(TabLexEquip : Seq[EquipmentType], user: String, jobExecutionId : Long) : Seq[String] = {
    var l : Seq[String] = Seq()

    for (equip <- TabLexEquip) {
      if (equip.telecomType.isDefined && equip.telecomType.get < 0){

        l = l :+ {
          "in the sheet LEX-EQUIPEMENT, this 'Type Télétransmission' is unknown in BDD : " + equip.name

        }
      }

    }
    l
  }


  // Flags an equipment row when the database already counts a clash for its n° Immo and serial
  // number. Otherwise it flags the row when another sheet row has the same n° Immo with a
  // different serial number. For example, rows (N1, S1) and (N1, S2) are both flagged, while two
  // rows (N1, S1) are not.
  def checkSerialNumber(TabEquip : Seq[Equipement]) : Seq[String] = {
    var l : Seq[String] = Seq()

    for (equip <- TabEquip) {
      def findEquip() = {
        // checkNoImmo must return Some for every row, because its result is read with .get.
        equipmentSituationDao.checkNoImmo(equip.noimmo, equip.serialnumber, None, None)
      }
      if (findEquip().get > 0){

        l = l :+ {
          "in the sheet Equipements, at the line " + equip.rownum + "  , this n° Immo is not unique : " + equip.typ.getOrElse("")

        }
      }
      else if(TabEquip.find(equip2 => equip2.noimmo == equip.noimmo && equip2.serialnumber != equip.serialnumber).isDefined){

        l = l :+ {
          "in the sheet Equipements, at the line " + equip.rownum + "  , this n° Immo is not unique : " + equip.typ.getOrElse("")
        }

      }
    }
    l
 }


  // Each equipment type that is set must be a substring of some LEX-EQUIPEMENT name, so type "AB"
  // is accepted by a lexicon name "XABY". Every lexicon row must have a name, because .get is
  // called on it.
  def checkEquip(TabEquip : Seq[Equipement], TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    // Check Type de Materiel
    var l : Seq[String] = Seq()
    for (equip <- TabEquip) {
      if (equip.typ.isDefined && TabLexEquip.find(lexequip => lexequip.name.get.indexOf(equip.typ.get) >= 0).isEmpty) {
        l = l :+ { "in the sheet Equipements, at the line " + equip.rownum + "  , this Type de matériel is unknown : " + equip.typ.get}
      }
    }
    l
  }

  // Only the manufacturer is checked here: a manufacturer that is set must exist as a contributor
  // with exactly that name. Rows with no manufacturer pass.
  def checkEquipBdd(TabEquip : Seq[Equipement],
                    TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    // Check Fabricant
    var l : Seq[String] = Seq()
    for (equip <- TabEquip) {
      if (equip.manufacturer.isDefined && !contributorDao.existByNom(equip.manufacturer.get)) {
        l = l :+ { "in the sheet  EQUIPEMENT, at the line " + equip.rownum + "  , this 'fabricant' is unknown in BDD : " + equip.manufacturer.get}
      }
    }
    l
  }

  // Applies the same exact-name contributor check to the provider column. Rows with no provider
  // pass.
  def checkEquipFournisseur(TabEquip : Seq[Equipement],
                            TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    // Check Fournisseur
    var l : Seq[String] = Seq()
    for (equip <- TabEquip) {
      if (equip.provider.isDefined && !contributorDao.existByNom(equip.provider.get)) {
        l = l :+ { "in the sheet  EQUIPEMENT, at the line " + equip.rownum + "  , this 'fournisseur' is unknown in BDD : " + equip.provider.get}
      }
    }
    l
  }

  // A situation that is set must resolve to an id in MAT_SITUATIONS.CODEETAT. Rows with no
  // situation pass.
  def checkEquipSituation(TabEquip : Seq[Equipement],
                          TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    // Check Situation
    var l : Seq[String] = Seq()
    for (equip <- TabEquip) {
      if(equip.situation.isDefined){
        val situation = materielTypeDao.getId("MAT_SITUATIONS.CODEETAT",equip.situation.get)
        if (!situation.isDefined) {
          l = l :+ {
            "in the sheet  EQUIPEMENT, at the line " + equip.rownum + "  , this 'situation' is unknown in BDD : " + equip.situation.get
          }
        }
      }
    }
    l
  }

  // A power supply type that is set and non-blank must exist by name. Blank values count the same
  // as absent ones.
  def checkEquipTypePowerSupply2(TabEquip : Seq[Equipement],
                                 TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    // Check Type powerSupply
    var l : Seq[String] = Seq()
    for (equip <- TabEquip) {
      if (equip.powerSupplyType.isDefined && equip.powerSupplyType.get.trim.length > 0 && !powerSupplyTypeDao.existByName(equip.powerSupplyType.get)) {
        l = l :+ { "in the sheet  EQUIPEMENT, at the line " + equip.rownum + "  , this 'type alimentation' is unknown in BDD : " + equip.powerSupplyType.get}
      }
    }
    l
  }

  // A teletransmission type that is set and non-empty must exist under MAT_TELECOM.TYPE. The
  // surrounding getOrElse test skips both None and empty strings.
  def checkEquipTypeTelecom2(TabEquip : Seq[Equipement],
                             TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    // Check Type telecom
    var l : Seq[String] = Seq()
    for (equip <- TabEquip) {
      if(equip.telecomtype.getOrElse("") != ""){
        if (equip.telecomtype.isDefined && !materielTypeDao.exist("MAT_TELECOM.TYPE",equip.telecomtype.get)) {
          l = l :+ { "in the sheet  EQUIPEMENT, at the line " + equip.rownum + "  , this 'type teletransmision' is unknow in BDD : " + equip.telecomtype.get}
        }
      }
    }
    l
  }

  // A telecom mode that is set and non-empty must resolve to an id under MAT_ABONNEMENT.TYPE.
  def checkEquipTypeModem(TabEquip : Seq[Equipement],
                          TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    // Check Type telecom
    var l : Seq[String] = Seq()
    for (equip <- TabEquip) {
      if(equip.modetelecom.getOrElse("") != ""){
        if (equip.modetelecom.isDefined && !materielTypeDao.getId("MAT_ABONNEMENT.TYPE", equip.modetelecom.get).isDefined) {
          l = l :+ { "in the sheet  EQUIPEMENT, at the line " + equip.rownum + "  , this 'type telecom' is unknown in BDD : " + equip.modetelecom.get}
        }
      }
    }
    l
  }

  // Each movement's type must be a substring of some LEX-EQUIPEMENT name. Unlike checkEquip, typ
  // is a plain value here, so every movement row is checked.
  def checkMvtEquip(TabMvtEquip : Seq[MvtEquipement],
                    TabLexEquip : Seq[EquipmentType]) : Seq[String] = {
    // Check Type de Materiel
    var l : Seq[String] = Seq()
    for (mvtequip <- TabMvtEquip) {
      if (TabLexEquip.find(lexequip => lexequip.name.get.indexOf(mvtequip.typ) >= 0).isEmpty) {
        l = l :+ { "in the sheet MVT_EQUIPEMENT, at the line " + mvtequip.rownum + "  , this Type de matériel is unknown : " + mvtequip.typ}
      }
    }
    l
  }

  // Each movement's serial number must be contained in some equipment row's serial number, so "S1"
  // is accepted by an equipment whose serial number is "S10".
  def checkMvtEquipSerialNumber(TabMvtEquip : Seq[MvtEquipement], TabEquip : Seq[Equipement]) : Seq[String] = {
    // Check serial number
    var l : Seq[String] = Seq()
    for (mvtequip <- TabMvtEquip) {
      if (TabEquip.find(equip => equip.serialnumber.indexOf(mvtequip.serialnumber) >= 0).isEmpty) {
        l = l :+ { "in the sheet MVT_EQUIPEMENT, at the line " + mvtequip.rownum + "  , this Type de matériel is unknown : " + mvtequip.serialnumber}
      }
    }
    l
  }

  // A movement situation that is set must resolve in MAT_SITUATIONS.CODEETAT. Rows with no
  // situation pass.
  def checkMvtEquipSituation(TabMvtEquip : Seq[MvtEquipement]) : Seq[String] = {
    // Check Situation
    var l : Seq[String] = Seq()
    for (mvtequip <- TabMvtEquip) {
      if(mvtequip.situation.isDefined){
        val situation = materielTypeDao.getId("MAT_SITUATIONS.CODEETAT",mvtequip.situation.get)
        if (!situation.isDefined) {
          l = l :+ {
            "in the sheet  MVT_EQUIPEMENT, at the line " + mvtequip.rownum + "  , this 'situation' is unknown in BDD : " + mvtequip.situation.get
          }
        }
      }
    }
    l
  }

  // Only movements whose situation is exactly "Sur site" are checked. Such a movement needs a
  // bss_id that is contained in some water point's codePiezo. Points without a codePiezo never
  // match.
  def checkMvtEquipPiezoExcel(TabMvtEquip : Seq[MvtEquipement], TabPiezo : Seq[PiezoExcel]) : Seq[String] = {
    var l : Seq[String] = Seq()
    for (mvtequip <- TabMvtEquip) {
      if(mvtequip.situation.contains("Sur site")){
        if (mvtequip.bssid.isDefined && TabPiezo.find(pointo => pointo.codePiezo.exists(_.indexOf(mvtequip.bssid.get) >= 0)).isDefined) {
        }else{
          // A missing bss_id gets its own message, so each "Sur site" row that fails produces
          // exactly one of the two messages.
          if(mvtequip.bssid.isDefined){
            l = l :+ { "in the sheet MVT_EQUIPEMENT, at the line " + mvtequip.rownum + "  , this bss_id is not in the sheet POINTS_EAU " + mvtequip.bssid.get}
          }else {
            l = l :+ { "in the sheet MVT_EQUIPEMENT, at the line " + mvtequip.rownum + "  , the bss_id is null "}
          }

        }
      }else{
        // equipment not on site: no water point to check
      }

    }
    l
  }

  // Each phone line's operator must exist as a contributor with exactly that name. The operator
  // column is never skipped.
  def checkSubscriptionExcelBdd(TabSubscriptionExcel : Seq[SubscriptionExcel]) : Seq[String] = {
    // Check Fournisseur
    var l : Seq[String] = Seq()
    for (subs <- TabSubscriptionExcel) {
      if (!contributorDao.existByNom(subs.operator)) {
        l = l :+ { "in the sheet  LIGNE_TELEPHONIE, at the line " + subs.rownum + "  , this 'fournisseur' is unknown in BDD : " + subs.operator}
      }
    }
    l
  }

  // A phone line situation that is set must resolve in MAT_SITUATIONS.CODEETAT.
  def checkSubscriptionExcelSituation(TabSubscriptionExcel : Seq[SubscriptionExcel]) : Seq[String] = {
    // Check Situation
    var l : Seq[String] = Seq()
    for (subs <- TabSubscriptionExcel) {
      if(subs.situation.isDefined){
        val situation = materielTypeDao.getId("MAT_SITUATIONS.CODEETAT",subs.situation.get)
        if (!situation.isDefined) {
          l = l :+ {
            "in the sheet  LIGNE_TELEPHONIE, at the line " + subs.rownum + "  , this 'situation' is unknown in BDD : " + subs.situation.get
          }
        }
      }
    }
    l
  }

  // When a SIM type is set, non-blank and unknown by name, this method creates it and also reports
  // it, so the returned messages list the types that were added.
  def checkSubscriptionExcelSim(TabSubscriptionExcel : Seq[SubscriptionExcel], user: String, jobExecutionId : Long) : Seq[String] = {
    // Check SIM type, unknown ones are created
    var l : Seq[String] = Seq()
    for (subs <- TabSubscriptionExcel) {
      if (subs.typesim.isDefined && subs.typesim.get.trim.length > 0 && !simTypeDao.existByName(subs.typesim.get)) {
       // The operator is resolved, and inserted when it is missing, through checkContributor with
       // job id 0, so any insertion log entry from that call is filed under job 0 and not under
       // jobExecutionId.
       val operator = checkContributor(subs.operator,0,0, user,"LIGNE_TELEPHONIE")

       // The new SIM type carries the row's type name, the resolved operator id when there is one,
       // the user and jobExecutionId.
       val materielType = SimType(None,subs.typesim,operator,None,None,Some(user),None,None,None,Some(jobExecutionId))
       simTypeDao.createSimType(materielType,user)
       l = l :+ { "in the sheet  LIGNE_TELEPHONIE, at the line " + subs.rownum + "  , this 'type telecom' is unknown in BDD : " + subs.typesim.get}

      }
    }
    l
  }


  // A telephony movement with a non-empty bss_id must have its codebss contained in some water
  // point's codebss. codebss must be defined on those rows, because .get is called on it.
  def checkMvtSubscriptionExcel(TabMvtTel : Seq[MvtTel], TabPo : Seq[PiezoExcel]) : Seq[String] = {

    var l : Seq[String] = Seq()
    for (mvtSubscriptionExcel <- TabMvtTel) {
      if(mvtSubscriptionExcel.bssid.getOrElse("") != ""){

        if(TabPo.find(po => po.codebss.indexOf(mvtSubscriptionExcel.codebss.get) >= 0).isDefined){

        }else{
          l = l :+ { "in the sheet MVT_TELEPHONIE, at the line " + mvtSubscriptionExcel.rownum + "  , this bss_id is not in the sheet POINT EAU : " + mvtSubscriptionExcel.bssid.get + " | " + mvtSubscriptionExcel.codebss.get}

        }
      }
    }
    l
  }

  // For each movement, the method scans the phone lines and loads each line's operator contributor
  // by id. A movement passes when some operator name contains its operateur text. The number of
  // lookups grows as movements times lines, and every line must carry an operatorCode.
  def checkOperateurMvtSubscriptionExcel(TabMvtTel : Seq[MvtTel], TabSubscription : Seq[SubscriptionInputExcel]) : Seq[String] = {

    var l : Seq[String] = Seq()
    for (mvtSubscriptionExcel <- TabMvtTel) {
      if(TabSubscription.find{subs =>
        val c = contributorDao.getWithId(subs.operatorCode.get)
        val operatorName = c match {
          case Some(c) =>  c.name
          case _ => None
        }
        (operatorName.isDefined && operatorName.get.indexOf(mvtSubscriptionExcel.operateur) >= 0)
      }.isDefined){
      }else{
        l = l :+ { "in the sheet MVT_TELEPHONIE, at the line " + mvtSubscriptionExcel.rownum + "  , this operateur is not in the sheet LIGNE_TELEPHONIE : " + mvtSubscriptionExcel.operateur}
      }
    }
    l
  }

  // Each movement's nodata value must be a substring of some phone line's numLine, and every line
  // must carry a numLine, because .get is called on it.
  def checkLigneMvtSubscriptionExcel(TabMvtTel : Seq[MvtTel], TabSubscription : Seq[SubscriptionInputExcel]) : Seq[String] = {

    var l : Seq[String] = Seq()
    for (mvtSubscriptionExcel <- TabMvtTel) {
      if(TabSubscription.find(subs =>
        subs.numLine.get.indexOf(mvtSubscriptionExcel.nodata) >= 0
      ).isDefined){

      } else {
        l = l :+ { "in the sheet MVT_TELEPHONIE, at the line " + mvtSubscriptionExcel.rownum + "  , this n°data is not in the sheet LIGNE_TELEPHONIE : " + mvtSubscriptionExcel.nodata}
      }

    }
    l
  }

  // A telephony movement situation that is set must resolve in MAT_SITUATIONS.CODEETAT.
  def checkMvtSubscriptionExcelSituation(TabMvtTel : Seq[MvtTel], TabSubscriptionExcel : Seq[SubscriptionExcel]) : Seq[String] = {
    // Check Situation
    var l : Seq[String] = Seq()
    for (mvtSubscriptionExcel <- TabMvtTel) {
      if(mvtSubscriptionExcel.situation.isDefined){
        val situation = materielTypeDao.getId("MAT_SITUATIONS.CODEETAT",mvtSubscriptionExcel.situation.get)
        if (!situation.isDefined) {
          l = l :+ {
            "in the sheet  MVT_TELEPHONIE, at the line " + mvtSubscriptionExcel.rownum + "  , this 'situation' is unknown in BDD : " + mvtSubscriptionExcel.situation.get
          }
        }
      }
    }
    l
  }

  // An intervention passes when some water point's codebss contains its codebss. It also passes
  // when its bss_id is set and is contained in that point's codePiezo. Either match is enough.
  def checkActionExcel(TabActionExcel : Seq[ActionExcel], TabPiezo : Seq[PiezoExcel]) : Seq[String] = {
    // Check code BSS
    var l : Seq[String] = Seq()
    for (inter <- TabActionExcel) {
        if (TabPiezo.find(pointo => pointo.codebss.indexOf(inter.codebss) >= 0 || inter.bssid.exists(id => pointo.codePiezo.exists(_.indexOf(id) >= 0))).isEmpty) {
        l = l :+ { "in the sheet INTERVENTIONS, at the line " + inter.rownum + "  , this bss_id is not in the sheet POINTS_EAU : " + inter.codebss}
      }
    }
    l
  }

  // Each intervention's cause must exist among the EVENEMENTS codes. The cause must be defined on
  // every row, because .get is called on it.
  def checkActionExcelCodeSandre(TabActionExcel : Seq[ActionExcel]) : Seq[String] = {
    // Check intervention cause
    var l : Seq[String] = Seq()
    for (inter <- TabActionExcel) {
      val interSandre = codeSandreDao.exist("EVENEMENTS", inter.cause.get)
        if (interSandre == false) {
        l = l :+ { "in the sheet INTERVENTIONS, at the line " + inter.rownum + "  , this 'Cause d'intervention is unknown in LEXIQUE (EVENEMENTS) : " + inter.cause.get}
      }
    }
    l
  }


  // Each contact's codebss must be a substring of some water point's codebss.
  def checkContact(TabPiezo : Seq[PiezoExcel],
                   TabContacts : Seq[Contact]) : Seq[String] = {
    // Check code BSS
    var l : Seq[String] = Seq()
    for (contact <- TabContacts) {
      if (TabPiezo.find(pointo => pointo.codebss.indexOf(contact.codebss) >= 0).isEmpty) {
        l = l :+ { "in the sheet CONTACT, at the line " + contact.rownum + "  , this bss_id is not in the sheet POINTS_EAU : " + contact.codebss}
      }
    }
    l
  }

  // A contact type that is set and non-empty must be found by label under
  // LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT.
  def checkTypeContact(TabContacts : Seq[Contact]) : Seq[String] = {
    var l : Seq[String] = Seq()
    for (contact <- TabContacts) {
      if (contact.typ.getOrElse("") != ""){
        val typeContact = codeSandreDao.findByLibelle("LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT",contact.typ.get)
        if (!typeContact.isDefined) {
          l = l :+ { "in the sheet CONTACT, at the line " + contact.rownum + "  , this type is not in the BDD : " + contact.typ.get}
        }
      }
    }
    l
  }

  // Each contact's manager must exist as a contributor by name, and codegestionnaire must be
  // defined. Only for a known manager is the title then limited to 5 characters, so "ABCDEF" is
  // reported and "ABCDE" is not.
  def checkGestionnaire(TabContacts : Seq[Contact]) : Seq[String] = {
    // Check gestionnaire and titre length
    var l : Seq[String] = Seq()
    for (contact <- TabContacts) {
          val gestionnaire = contributorDao.existByNom(contact.codegestionnaire.get)
          if (gestionnaire) {

            if(contact.titre.isDefined && contact.titre.get.length > 5) {
              l = l :+ {"in the sheet CONTACT, at the line " + contact.rownum + "  , the 'titre' is too long " + contact.titre.get}
            }

          }else {
             l = l :+ {"in the sheet CONTACT, at the line " + contact.rownum + "  , this gestionnaire is unknown : " + contact.codegestionnaire}
           }
    }
    l
  }

  // When both commune and postal code are non-empty, the method checks that the pair exists and
  // logs a WARNING otherwise. It never adds to l, so the returned list is always empty, and the
  // outcome is visible only in the job log.
  def checkCommune(TabContacts : Seq[Contact],jobExecutionId : Int, user: String) : Seq[String] = {
    var l : Seq[String] = Seq()
    for (contact <- TabContacts){
      if(contact.commune.getOrElse("") != "" && contact.cp.isDefined && "" != contact.cp.get){
        if(contributorDao.existMyCommune(contact.commune.get,contact.cp.get)){
        }else{
          JobLogUtil.log(jobExecutionId,MaterielTypeConstants.WARNING,"on line " + contact.rownum + ", City " + contact.commune +  " doesn't exist on BDD on contact : " + contact.nomPrenom,"CONTACT")
        }
      }
    }
    l
  }

  // Inserts each named contact that does not already exist as a contributor with the same name,
  // email and phone, and returns one message per insertion. Contacts with a blank name are
  // skipped.
  def checkContactBdd(TabPiezo : Seq[PiezoExcel],
                      TabContacts : Seq[Contact], user: String, jobExecutionId : Long) : Seq[String] = {
    // Insert contacts unknown in BDD
    var l : Seq[String] = Seq()
    for (contact <- TabContacts){
      if (contact.nomPrenom.isDefined && contact.nomPrenom.get.trim.length > 0) {
        // Recherche contact
          if(contributorDao.existByNomAndEmailAndTel(
            if (contact.nomPrenom.isDefined) {
              // The guard above already ensures nomPrenom is defined here, so the empty-string
              // branch is not taken.
              contact.nomPrenom.get
            }else{
              ""
            },contact.email,contact.tel)){

          }else{
          // Insert contact

            val codegestionnaire = contributorDao.getByNom(contact.codegestionnaire.get)
            // The manager must exist by name, because getByNom(...).get is called. The contributor
            // is built from the contact's fields, the current time, the user and jobExecutionId.
            val contributor = ContributorSandre(
              contact.nomPrenom, contact.siret, Some(contact.codebss), Some(new DateTime()), None, None, Some(user),
              None, None, None, None, None, contact.commune, None, contact.commentaire, None, contact.email,
              contact.tel, contact.portable, contact.fax, contact.portable, None, None, None, contact.cp,
              Some(codegestionnaire.get.toInt), contact.raisonSociale, contact.titre, Some(jobExecutionId), Some(user), None)
            val resultInsertContributorContact = contributorDao.insertwithContact(contributor, Some(user))

            resultInsertContributorContact match {
              case (resultContributor, resultContact) =>

                // Both parts of the result must be 0 or more to count as success. Otherwise the
                // row is logged at INFO level.
                if(resultContact >= 0 && resultContributor >= 0){

                }else{
                  JobLogUtil.log(jobExecutionId,MaterielTypeConstants.INFO, "Error on insert contributor and contact on BDD on line " + contact.rownum + "on contact : " + contact.nomPrenom, "")
                }
            }
            // The message is added even when the insert reported a failure, so the list names
            // every contact this method attempted to add.
            l = l :+ { "This contributor as been add in bdd : " + contact.nomPrenom}
          }
      }
    }
    l
  }

}
