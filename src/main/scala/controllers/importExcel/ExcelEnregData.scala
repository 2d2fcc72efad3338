/*
 * Writes a spreadsheet import, already parsed into one sequence of rows per sheet, into the
 * database over a single connection. enregDonnees works through the sheets in a fixed order:
 * piezometer access texts and events, contacts and their station links, equipment types, telecom,
 * sensor, central, power supply and various materials, equipment built from integrated materials,
 * equipment situations, phone lines, SIM cards, line movements, interventions with their actions,
 * central channels and ranges, and temperature references. Most sections skip a row whose natural
 * key is already stored, count the rows they insert, and write a summary line to the job log.
 * Later sections look up rows that earlier sections wrote, so the order of the sections is part of
 * how the import works.
 */
package controllers.importExcel

import javax.inject.Inject

import constants.MaterielTypeConstants._
import domain.model.importExcel._
import fr.aquasys.daeau.evenements.evtAction.input.EvtActionInput
import fr.aquasys.daeau.evenements.evtAction.itf.EvtActionDao
import fr.aquasys.daeau.evenements.evtSolutions.itf.EvtSolutionsDao
import fr.aquasys.daeau.materiel.domain.Input.{EquipmentMaterielDetailInput, _}
import fr.aquasys.daeau.materiel.domain.model.central.{CentralChannel, CentralRange}
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentType
import fr.aquasys.daeau.materiel.domain.model.sim.SimSubscription
import fr.aquasys.daeau.materiel.itf.central.{MaterielCentralDao, _}
import fr.aquasys.daeau.materiel.itf.equipment.{EquipmentSituationDao, EquipmentTypeDao, MaterielEquipmentDao}
import fr.aquasys.daeau.materiel.itf.powerSupply.{MaterielPowerSupplyDao, PowerSupplySituationDao, PowerSupplyTypeDao}
import fr.aquasys.daeau.materiel.itf.sensor.{MaterielSensorDao, _}
import fr.aquasys.daeau.materiel.itf.sim._
import fr.aquasys.daeau.materiel.itf.simSubscription.SimSubscriptionDao
import fr.aquasys.daeau.materiel.itf.subscription.{SubscriptionDao, SubscriptionSituationDao}
import fr.aquasys.daeau.materiel.itf.telecom.{TelecomDao, _}
import fr.aquasys.daeau.materiel.itf.variousMateriel.{MaterielVariousMaterielDao, _}
import fr.aquasys.daeau.materiel.itf.MaterielTypeDao
import fr.aquasys.daeau.piezometry.domain.PiezometerEvent
import fr.aquasys.daeau.piezometry.itf.links.AccessibilitesPiezoLinkDao
import fr.aquasys.daeau.piezometry.itf.{PiezometerDaeau, PiezometerDiagnosticDao, PiezometerEventDao}
import fr.aquasys.daeau.referentials.city.itf.CityDao
import fr.aquasys.daeau.referentials.contributor.itf.ContributorsDao
import fr.aquasys.daeau.referentials.contributor.model.ContributorSandre
import fr.aquasys.daeau.referentials.network.dao.NetworkDao
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.aquasys.daeau.station.links.contributor.{StationContributorDao, StationContributorLink}
import fr.aquasys.daeau.station.links.network.StationNetworkDao
import fr.aquasys.daeau.station.links.tempRef.{StationTempRef, StationTempRefDao}
import fr.aquasys.daeau.station.links.work.StationWorkDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.{JobLogUtil, MaterielUtils}
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import play.api.db.Database

/**
 * Receives by injection the DAOs for piezometers, contributors, Sandre codes, materials,
 * subscriptions, events and station links, plus the Play Database that provides the connection.
 * enregDonnees hands a subset of these DAOs on to ExcelControlData instead of calling all of them
 * directly.
 */
class ExcelEnregData  @Inject() (logUtil : LogUtil, JobLogUtil : JobLogUtil, piezometerDaeau: PiezometerDaeau, intervenantsDao: ContributorsDao,
                                 codeSandreDao: SandreCodeDao, materielTypeDao: MaterielTypeDao, matTelecomTypeDao : TelecomTypeDao,
                                 simTypeDao: SimTypeDao, accessibilitesPiezoLinkDao: AccessibilitesPiezoLinkDao,
                                 piezometerEventDao: PiezometerEventDao, equipmentTypeDao: EquipmentTypeDao,
                                 materielEquipmentDao: MaterielEquipmentDao, equipmentSituationDao: EquipmentSituationDao,
                                 networkDao: NetworkDao,telecomDao:TelecomDao, materielSimDao: MaterielSimDao,
                                 simSituationDao: SimSituationDao, telecomSituationDao: TelecomSituationDao, materielSensorDao: MaterielSensorDao,
                                 materielCentralDao: MaterielCentralDao, materielPowerSupplyDao: MaterielPowerSupplyDao,
                                 powerSupplySituationDao: PowerSupplySituationDao, centralSituationDao: CentralSituationDao,
                                 sensorSituationDao: SensorSituationDao, variousSituationDao: VariousSituationDao,
                                 materielVariousMaterielDao: MaterielVariousMaterielDao,
                                 stationWorkDao: StationWorkDao, piezometerDiagnosticDao: PiezometerDiagnosticDao,
                                 anormAccessibilitesPiezoLinkDao: AccessibilitesPiezoLinkDao, stationContributorDao: StationContributorDao,
                                 subscriptionDao: SubscriptionDao, simsubscriptionDao: SimSubscriptionDao, subscriptionSituationDao: SubscriptionSituationDao,
                                 evtSolutionsDao: EvtSolutionsDao, evtActionDao: EvtActionDao, centralChannelDao: CentralChannelDao, centralRangeDao: CentralRangeDao,
                                 stationTempRefDao: StationTempRefDao, telecomModeDao: TelecomModeDao, stationNetworkDao: StationNetworkDao, cityDao: CityDao,
                                 centralTypeDao: CentralTypeDao, powerSupplyTypeDao: PowerSupplyTypeDao, variousMaterielDao: VariousMaterielTypeDao,
                                 sensorTypeDao: SensorTypeDao, centralChannelTypeDao: CentralChannelTypeDao, database: Database) {


  /**
   * Each Tab parameter holds the parsed rows of one sheet. The method returns nothing and reports
   * only through database writes and JobLogUtil lines, which are tagged with jobExecutionId and a
   * sheet name. The user string is written as the creator or update login on new contributors,
   * equipment, events and actions. Rows are handled one at a time in input order, so the result
   * for a row can depend on rows inserted before it, either in the same sheet or in an earlier
   * section.
   */
  def enregDonnees(jobExecutionId: Long, TabAcces: Seq[Acces], TabEvt: Seq[EvtExcel],
                   TabLexEquip: Seq[EquipmentType], TabEquipToInsert : Seq[EquipmentToInsert],
                   TabMvtEquip: Seq[MvtEquipement], TabSubscriptionExcel: Seq[SubscriptionExcel],
                   TabMvtTel: Seq[MvtTel], TabActionExcel : Seq[ActionExcel], TabEquip: Seq[Equipement],
                   TabTelecomInput : Seq[TelecomInput], TabSensorInput : Seq[SensorInput],
                   TabCentralInput : Seq[CentralInput], TabPowerSupplyInput : Seq[PowerSupplyInput],
                   TabContacts: Seq[Contact], user: String,
                   TabVariousMaterielInput: Seq[VariousMaterielInput], TabSubscription: Seq[SubscriptionInputExcel],
                   TabChannelVoie: Seq[CentralChannel], TabSim: Seq[SimSubscriptionExcel], TabcentralRanges: Seq[CentralRange],
                   TabStationTempRef: Seq[StationTempRef]): Unit = {

    // Every section runs inside one withConnection block, so the implicit connection c is in scope
    // for each DAO call below. Later sections rely on earlier ones. Equipment types and materials
    // must exist before equipment is built, and subscriptions before SIM cards are linked. SIM
    // links must exist before line movements, and channels are written before ranges are replaced.
    database.withConnection { implicit c =>
      // Counts only the access rows whose piezometer was found. Rows with an unknown code are
      // logged and not counted.
      var nbacces: Int = 0
      // ***************************************test Pour chaque lignes de la sheet acces *******************************************************
      TabAcces.map { acc =>
        // The bssid is used as the second lookup key when present, while codebss is always passed
        // first. With no bssid, both keys are the same codebss.
        val codepiez = if (acc.bssid.isDefined) acc.bssid.get else acc.codebss
        //On met à jour le piezo correspondant avec la description de l'accès
        piezometerDaeau.findPiezoByBssOrNewBss(acc.codebss, codepiez) match {
          case Some(piezometer) =>
            nbacces = nbacces + 1
            // An access row without a description writes an empty string, which replaces any
            // earlier localisation text. The empty third argument is written as given.
            piezometerDaeau.updateLocalisationAndAdressWC(piezometer.id, if (acc.descAcces.isDefined) acc.descAcces.get else "", "", c)
          case None => JobLogUtil.log(jobExecutionId, ERROR, "in the sheet ACCES, at the line " + acc.rownum + "  , this code is unknow in BDD : " + acc.codebss,"ACCES")

        }
      }
      JobLogUtil.log(jobExecutionId, INFO, "UPDATE " + nbacces + " acces","ACCES")
      // ***************************************test Pour chaque lignes de la sheet Evt *************************************************************
      var nbevt: Int = 0
      // Uses the same two-key piezometer lookup as the access sheet. Each matched row inserts one
      // event tagged with the job id. No check for an existing event is made here, so each run
      // inserts the rows again.
      TabEvt.map { evt =>
        // On cherche la station qui a comme code ou code_bss le code_bss contenu ligne
        val codepiez = if (evt.bssid.isDefined) evt.bssid.get else evt.codebss
        piezometerDaeau.findPiezoByBssOrNewBss(evt.codebss, codepiez) match {
          case Some(piezometer) => nbevt = nbevt + 1
            //On intégre la table evenement dans avec ce piezo là
            piezometerEventDao.insertEventLigthWC(piezometer.id, "C", evt.dte, evt.description.get, Some(jobExecutionId))
          case None =>
            JobLogUtil.log(jobExecutionId, ERROR, "in the sheet EVENEMENTS, at the line " + evt.rownum + "  , this code is unknow in BDD : " + evt.codebss,"EVENEMENTS")
        }
      }
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nbevt + " evenements","")
      // ***************************************test Pour chaque lignes de la sheet Contacts *************************************************************
      var nbContact: Int = 0
      // A contact takes one of two paths. If a contributor with the same name, email and phone
      // exists, it is reused and linked. Otherwise a new contributor is inserted and linked, then
      // given an accessibility record and joined to its manager.
      TabContacts.map { contact =>
        // A row is processed only when the name is non-blank and the trimmed postal code has fewer
        // than six characters. For example "75001" (five characters) passes, while "750012" (six)
        // goes to the warning branch at the end.
        if (contact.nomPrenom.isDefined && contact.nomPrenom.get.trim.length > 0 && contact.cp.get.trim.length < 6) {
          // nomPrenom is already known to be defined here, so the empty-string fallback is not
          // reached.
          if (intervenantsDao.existByNomAndEmailAndTel(if (contact.nomPrenom.isDefined) contact.nomPrenom.get else "", contact.email, contact.tel)) {
            JobLogUtil.log(jobExecutionId, INFO, "this contact " + contact.nomPrenom.get + " exist ","CONTACT")
            ///////////////////////////// ICI Renseigner la fiche piezo avec le contact existant
            val idContact = intervenantsDao.getByNomAndEmailAndTel(if (contact.nomPrenom.isDefined) contact.nomPrenom.get else "", contact.email, contact.tel)
            // Unlike the access and event sheets, the raw bssid option is passed as the second
            // key.
            val idpiezo = piezometerDaeau.findPiezoByBssOrNewBss(contact.codebss, contact.bssid)

            // Sets the found contributor as the piezometer's contact, replacing the contact stored
            // before.
            piezometerDaeau.updateContact(idpiezo.get.id, idContact.get.toInt)

            // On ajoute une entrée dans stationcontributor si on a toutes les info
            val typeContact = codeSandreDao.findByLibelle("LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT", contact.typ.get)

            val stationContributorLink: StationContributorLink = StationContributorLink(idpiezo.get.id, Some(idContact.get), contact.dtedebut,
              contact.dtefin, None, if (typeContact.isDefined) Some(typeContact.get.code) else None, None)
            //Jai tout d'abord recherché si le lien n'existe pas encore
            var nvllistContributor: Seq[StationContributorLink] = stationContributorDao.getContributorLinks("PIEZOMETRY", idpiezo.get.id).flatMap { lstcont =>
              if (lstcont.idContributor == stationContributorLink.idContributor)
                None
              else
                Seq(lstcont)
            }

            stationContributorDao.setContributorLinks("PIEZOMETRY", idpiezo.get.id, nvllistContributor ++ Seq(stationContributorLink))
            JobLogUtil.log(jobExecutionId, INFO, "this contact " + contact.nomPrenom.get + "  has be associated with piezo " + idpiezo.get.id,"CONTACT")
          }
          else {
            JobLogUtil.log(jobExecutionId, INFO, "this contact " + contact.nomPrenom.get + " not exist ","CONTACT")
            // Resolves the manager named in the row to a contributor id before the insert. That id
            // fills the manager field of the new contributor and is also the contributor of the
            // Région link below.
            val codegestionnaire = intervenantsDao.getByNom(contact.codegestionnaire.get)
            // Insertion
            val intervenant = ContributorSandre(contact.nomPrenom, contact.siret, Some(contact.codebss), Some(new DateTime()), None, None, Some(user), None,
              None, contact.colCmpAdresse, contact.adresse, None, contact.commune, None, contact.commentaire, None, contact.email,
              contact.tel, contact.portable, contact.fax, contact.portable, contact.insee, None, None, contact.cp, Some(codegestionnaire.get.toInt),
              contact.raisonSociale, contact.titre, Some(jobExecutionId), Some(user), None)
            // The second element of the returned tuple is read as the new contributor id. A value
            // of zero or below is treated as a failed insert: the error below is logged, and no
            // piezometer or link is written.
            val resultInsertContributorContact = intervenantsDao.insertwithContact(intervenant, Some(user))
            if (resultInsertContributorContact._2 > 0) {
              val idContact = resultInsertContributorContact._2
              nbContact = nbContact + 1
              val idpiezo = piezometerDaeau.findPiezoByBssOrNewBss(contact.codebss, contact.bssid)
              // Associe le piezo et le contact

              piezometerDaeau.updateContact(idpiezo.get.id, idContact)
              // Accessibility is written only when its condition label maps to a Sandre code.
              // Otherwise the contributor stays the piezometer's contact, but an error is logged
              // for the row.
              val codecondition = codeSandreDao.findByLibelle("ACCESSIBILITES.TYPE_CONDITION", contact.accessibilité.get)
              if (codecondition.isDefined) {
                JobLogUtil.log(jobExecutionId, INFO, "Update acces for piezo : " + idpiezo.get.id,"CONTACT")
                anormAccessibilitesPiezoLinkDao.setLocalisationSandre(contact.description.get, codecondition.get.code, idpiezo.get.id, contact.dtedebut, contact.dtefin, contact.ordre.get, idContact)
              } else {
                JobLogUtil.log(jobExecutionId, ERROR, "in the sheet CONTACT, at the line " + contact.rownum + "  , this code is unknow in BDD : " + contact.accessibilité.get,"CONTACT")
              }

              // On ajoute une entrée dans stationcontributor
              val typeContact = codeSandreDao.findByLibelle("LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT", contact.typ.get)
              val stationContributorLink: StationContributorLink = StationContributorLink(0, Some(idContact.toLong), contact.dtedebut,
                contact.dtefin, None, if (typeContact.isDefined) Some(typeContact.get.code) else None, None)
              // Le gestionnaire est toujours associé au piezo en tant que Région
              val typeContactGestionnaire = codeSandreDao.findByLibelle("LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT", "Région")
              val stationContributorLinkGestionnaire: StationContributorLink = StationContributorLink(idpiezo.get.id, codegestionnaire, contact.dtedebut,
                contact.dtefin, None, if (typeContactGestionnaire.isDefined) Some(typeContactGestionnaire.get.code) else None, None)

              // Removes links for either the new contact or the manager before both are appended,
              // so each contributor appears once after the write. For example, stored links for 4
              // and for manager 12 become 4, the new contact, and 12.
              var nvllistContributor: Seq[StationContributorLink] = stationContributorDao.getContributorLinks("PIEZOMETRY", idpiezo.get.id).flatMap { lstcont =>
                if (lstcont.idContributor == stationContributorLinkGestionnaire.idContributor || lstcont.idContributor == stationContributorLink.idContributor)
                  None
                else
                  Seq(lstcont)
              }
              nvllistContributor = nvllistContributor ++ Seq(stationContributorLink, stationContributorLinkGestionnaire)
              stationContributorDao.setContributorLinks("PIEZOMETRY", idpiezo.get.id, nvllistContributor)
              JobLogUtil.log(jobExecutionId, INFO, "this contact " + contact.nomPrenom.get + "  has be associated with piezo " + idpiezo.get.id,"CONTACT")

            } else {
              JobLogUtil.log(jobExecutionId, ERROR, "Error on insert contact and contributor" + contact.nomPrenom + " on row " + contact.rownum,"CONTACT")
            }
          }
        } else {
          // Rows that failed the guard are split by postal code length. Six or more characters
          // gives the postal code warning; otherwise the name was missing or blank.
          if (contact.cp.get.trim.length >= 6) {
            JobLogUtil.log(jobExecutionId, WARNING, "for this contact " + contact.nomPrenom.getOrElse("") + " , postal code " + contact.cp.get + " is too long on row " + contact.rownum,"CONTACT")
          } else {
            JobLogUtil.log(jobExecutionId, WARNING, "this contact " + contact.nomPrenom.getOrElse("") + " is null  on row " + contact.rownum,"CONTACT")
          }
        }
      }
      // ***************************************Fin de insertion *************************************************************
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nbContact + " Contacts","CONTACT")

      // ***************************************Liste Equipment type *************************************************************

      var nbequipType = 0
      // Creates an equipment type only when no type with the same name and provider exists. Types
      // created here can be found by the equipment section below.
      TabLexEquip.map { equiTyp =>
        val fournisseur = equiTyp.provider
        equipmentTypeDao.findByName(equiTyp.name.get,fournisseur) match {
          case Some(_) =>
          case None =>
            nbequipType = nbequipType + 1
            equipmentTypeDao.createEquipmentTypeWC(equiTyp, user)
        }
      }
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nbequipType + " Equipment Typ","")


      // ***************************************Liste mat_telecom*************************************************************

      var nbtelecom = 0
      // Logs the number of rows read before the insert count, so the two numbers can be compared
      // in the job log.
      JobLogUtil.log(jobExecutionId, INFO, TabTelecomInput.length + " mat_telecom ","")
      TabTelecomInput.map { teleco =>
        // Telecom rows without a serial number are skipped without a log line. Other rows are
        // matched on serial number plus provider and inserted only when absent.
        if (teleco.serialNumber.isDefined) {
          telecomDao.getBySerialNumber(teleco.serialNumber.get, teleco.providerId.get) match {
            case Some(_) =>
            case None =>
              nbtelecom = nbtelecom + 1
              telecomDao.createTelecomWithConnection(teleco)
          }
        }
      }
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nbtelecom + " mat_telecom ","")

      // ***************************************Liste mat_sensor*************************************************************

      var nbsensor = 0
      JobLogUtil.log(jobExecutionId, INFO, TabSensorInput.length + " mat_sensor ","")
      // Sensors, centrals, power supplies and various materials below all follow one pattern: look
      // up by serial number and provider, insert when absent, and count the inserts.
      TabSensorInput.map { sensor =>
        materielSensorDao.findBySerialNumber(sensor.serialNumber.get, sensor.providerId) match {
          case Some(_) =>
          case None =>
          {
            nbsensor = nbsensor + 1
            materielSensorDao.createSensorWithConnection(sensor)
          }
        }
      }
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nbsensor + " mat_sensor ","")
      // ***************************************Liste mat_central *************************************************************

      var ncentral = 0
      JobLogUtil.log(jobExecutionId, INFO, TabCentralInput.length + " ","")
      TabCentralInput.map { central =>
        materielCentralDao.findBySerialNumber(central.serialNumber.get, central.providerId) match {
          case Some(_) =>
          case None => ncentral = ncentral + 1
            materielCentralDao.createCentralWithConnection(central)

        }
      }
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + ncentral + " mat_central ","")


      // ***************************************Liste mat_powerSupply *************************************************************

      var nPowerSupply = 0
      JobLogUtil.log(jobExecutionId, INFO, TabPowerSupplyInput.length + " mat_batteries ","")
      TabPowerSupplyInput.map { powerSupply =>
        materielPowerSupplyDao.findBySerialNumber(powerSupply.serialNumber.get, powerSupply.providerId) match {
          case Some(_) =>
          case None => nPowerSupply = nPowerSupply + 1
            materielPowerSupplyDao.createPowerSupplyWithConnection(powerSupply)

        }
      }
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nPowerSupply + " mat_batteries ","")


      // ***************************************Liste mat_various_mat *************************************************************

      var nbvarious = 0
      JobLogUtil.log(jobExecutionId, INFO, TabVariousMaterielInput.length + " mat_batteries ","")
      TabVariousMaterielInput.map { matDiv =>
        materielVariousMaterielDao.findBySerialNumber(matDiv.serialNumber.get, matDiv.providerId) match {
          case Some(_) =>
          case None => nbvarious = nbvarious + 1
            materielVariousMaterielDao.createVariousMaterielWithConnection(matDiv)

        }
      }
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nbvarious + " mat_divers ","")


      var nbequip = 0
      JobLogUtil.log(jobExecutionId, INFO, TabEquipToInsert.length + " Equipment ","")
      // Builds the control helper once for the equipment loop and reuses it for every
      // integrated-material lookup.
      val excelControlData = new ExcelControlData(logUtil, JobLogUtil, piezometerDaeau, intervenantsDao, codeSandreDao, materielTypeDao, matTelecomTypeDao, simTypeDao,
        centralTypeDao, powerSupplyTypeDao, sensorTypeDao, variousMaterielDao, centralChannelTypeDao, centralChannelDao,
        materielPowerSupplyDao, telecomDao, materielVariousMaterielDao, materielSensorDao, materielCentralDao, networkDao, stationNetworkDao, equipmentSituationDao, cityDao)
      // An equipment row is inserted only when it names a type, that type exists for its provider,
      // and no equipment with the same serial number and type is already stored.
      TabEquipToInsert.map { equipi =>
        if (equipi.equipmentTypeName.isDefined) {
          equipmentTypeDao.findByName(equipi.equipmentTypeName.get, equipi.providerId) match {
            case Some(typeEqu) =>
              materielEquipmentDao.getBySerialNumber(equipi.serialNumber.get, typeEqu) match {
                case Some(_) =>
                case None =>
                  nbequip = nbequip + 1
                  // Each integrated flag that is true looks up the matching material by the
                  // equipment's own serial number, with a fixed 0 argument. The result is that
                  // material's id, or None when the flag is false or nothing is found.
                  val capteur: Option[Int] = if (equipi.sensorIntegrated.get) excelControlData.checkAndFindSensor(equipi.serialNumber.get,
                    equipi.providerId,  jobExecutionId, 0, user)
                  else
                    None
                  val alim: Option[Int] = if (equipi.powerSupplyIntegrated.get) excelControlData.checkAndFindPowerSupply(equipi.serialNumber.get,
                     jobExecutionId, 0, user)
                  else
                    None
                  val centrale: Option[Int] = if (equipi.centralIntegrated.get) excelControlData.checkAndFindCentral(equipi.serialNumber.get,
                    equipi.providerId, jobExecutionId, 0, user)
                  else
                    None
                  val modem: Option[Int] = if (equipi.telecomIntegrated.get) excelControlData.checkAndFindModem(equipi.serialNumber.get,
                    equipi.providerId,  jobExecutionId, 0, user)
                  else
                    None
                  val various: Option[Int] = if (equipi.variousMaterielIntegrated.get) excelControlData.checkAndFindVarious(equipi.serialNumber.get,
                    equipi.providerId, jobExecutionId, 0, user)
                  else
                    None
                  // Maps a network Sandre code to the stored network code. An absent or unknown
                  // code leaves the equipment without a network.
                  val idnetwork : Option[Int] = if (equipi.networkCode.isDefined){
                    networkDao.getBySandreCode(equipi.networkCode.get) match {
                      case Some(netwo) => Some(netwo.code)
                      case _ => None
                    }
                  } else None
                  val myEquip: EquipmentInput = EquipmentInput(id = None, idEquipmentType = Some(typeEqu), centralIntegrated = equipi.centralIntegrated,
                    sensorIntegrated = equipi.sensorIntegrated, telecomIntegrated = equipi.telecomIntegrated,
                    powerSupplyIntegrated = equipi.powerSupplyIntegrated, variousMatIntegrated = equipi.variousMaterielIntegrated,
                    comment = equipi.comment, purchaseDate = equipi.purchaseDate, warrantyTimeMonth = equipi.warrantyTime,
                    manufacturingDate = equipi.manufactureDate, providerId = equipi.providerId, serialNumber = equipi.serialNumber,
                    administrator = equipi.administrator, updateDate = equipi.updateDate, updateLogin = equipi.updateLogin, simIntegrated = equipi.simIntegrated, reference = equipi.reference, supplyDuration = equipi.supplyDuration, manufacturerId = equipi.manufacturerId,
                    idNetwork = idnetwork,
                    jobexecutionid = equipi.jobexecutionid)

                  // The new equipment id is used to attach one detail row, labelled with its
                  // material type, for each integrated material that was found. A lookup that
                  // returned None adds no row. For example, equipment with a sensor and a power
                  // supply found gets two detail rows.
                  val (id, _) = materielEquipmentDao.createEquipmentWC(myEquip, Some(user), Some(new DateTime()))
                  if (centrale.isDefined)
                    materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.centralTypeLabel, centrale.get,
                      equipi.jobexecutionid))
                  if (capteur.isDefined)
                    materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.sensorTypeLabel, capteur.get,
                      equipi.jobexecutionid))
                  if (alim.isDefined)
                    materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.powerSupplyTypeLabel, alim.get,
                      equipi.jobexecutionid))
                  if (various.isDefined)
                    materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.variousMaterielTypeLabel, various.get,
                      equipi.jobexecutionid))
                  if (modem.isDefined)
                    materielEquipmentDao.insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.telecomTypeLabel, modem.get,
                      equipi.jobexecutionid))

              }
            // The type is unknown for the given provider: the row is logged as a warning and
            // nothing is written.
            case None => JobLogUtil.log(jobExecutionId, WARNING, " Error on getting equipment type " + equipi.equipmentTypeName + " on serial number : " + equipi.serialNumber +
               " , fournisserur = " + equipi.providerId, "EQUIPEMENT")

          }

        } else {
          // A row with no type name is logged as a warning and not inserted.
          JobLogUtil.log(jobExecutionId, WARNING, " Error on INSERT Equipment " + equipi.equipmentType + " on serial number : " + equipi.serialNumber +
             " , fournisserur = " + equipi.providerId, "EQUIPEMENT")

        }

      }
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nbequip + " Equipment ","")


      // ***************************************Liste Situation Equipment *************************************************************

      var nbmvtequip: Int = 0
      // Holds the equipment id of the last situation written, or 0 before any. It decides when the
      // earlier equipment's situations are completed.
      var lastIdEqui: Int = 0
      TabMvtEquip.foreach { mvtequip =>
        // The provider comes from the first equipment row with the same type, compared
        // case-insensitively. Equipment rows without a type are passed over.
        val nomfournisseur = TabEquip.find(equip => equip.typ.exists(_.equalsIgnoreCase(mvtequip.typ)))
        // Turns the provider name found on the equipment sheet into a contributor id, which is
        // then used to pick the equipment type.
        val fournisseur = if (nomfournisseur.isDefined) intervenantsDao.getByNom(nomfournisseur.get.provider.get) else None
        // When no provider is found, type id 0 is used for the serial number lookup instead of a
        // named type.
        val typequip = if (fournisseur.isDefined) equipmentTypeDao.findByName(mvtequip.typ, if (fournisseur.isDefined) Some(fournisseur.get.toInt) else None) else Some(0)
        val equi = materielEquipmentDao.getBySerialNumber(mvtequip.serialnumber, typequip.get)
        // The bssid is preferred over codebss. When codebss is absent, the chosen code is passed
        // as both keys. With neither code, no piezometer is looked up.
        val codepiez = if (mvtequip.bssid.isDefined) Some(mvtequip.bssid.get) else if (mvtequip.codebss.isDefined) Some(mvtequip.codebss.get) else None
        val piezo = if (codepiez.isDefined) piezometerDaeau.findPiezoByBssOrNewBss(if (mvtequip.codebss.isDefined) mvtequip.codebss.get else codepiez.get, codepiez.get) else None
        // Builds the label stored with the situation: "code - name" when the piezometer has a
        // name, for example "P1 - North", otherwise the code alone.
        val piezolib = if (piezo.isDefined) {
          if (piezo.get.name.isDefined)
            Some(piezo.get.code + " - " + piezo.get.name.get)
          else
            Some(piezo.get.code)
        } else None
        // An absent situation label and an unknown one both give None.
        val situation = mvtequip.situation.flatMap(materielTypeDao.getId("MAT_SITUATIONS.CODEETAT", _))

        if (!situation.isDefined)
          JobLogUtil.log(jobExecutionId, INFO, "Situation Equipment situation not found " + mvtequip.situation.getOrElse(""),"")

        // A situation is written only when both the state and the equipment are found. Otherwise
        // the row is skipped, and only a missing state is logged.
        if (situation.isDefined && equi.isDefined) {
          // The station is optional, and the estimated type is always 1 whether or not a
          // piezometer was found. The start date is always set, and the end date is passed as
          // given.
          val equipsitua = EquipmentSituationInput(if (piezo.isDefined) Some(piezo.get.id) else None, Some(1), piezolib, equi.get.equipmentId,  situation,
            mvtequip.comment, Some(mvtequip.dtedebut), mvtequip.dtefin, None,
            None, Some(jobExecutionId.toInt), mvtequip.gestionnaire)

          equipmentSituationDao.createWC(equipsitua)
          nbmvtequip = nbmvtequip + 1
          // When the rows move on to another equipment, the previous equipment's situations are
          // completed before lastIdEqui changes. For example, rows for equipment 5, 5, 8 trigger
          // this call for 5 when the first row for 8 is written.
          if (lastIdEqui > 0 && lastIdEqui != equi.get.equipmentId) {
            equipmentSituationDao.fillEmptySituation(lastIdEqui, jobExecutionId.toInt)
          }
          lastIdEqui = equi.get.equipmentId

        }
        // Runs after every row, whether or not it wrote anything, for the current lastIdEqui. That
        // value is still 0 until a first situation has been written.
        equipmentSituationDao.fillEmptySituation(lastIdEqui, jobExecutionId.toInt)
      }
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nbmvtequip + " Situation Equipment ","")

      // ***************************************Liste Ligne Telephonie *************************************************************

      var nbmLigne: Int = 0
      // Skips a line when an active subscription with the same number exists.
      TabSubscription.map { ligne =>
        subscriptionDao.getByNoLigneActive(ligne.numLine.get) match {

          case Some(_) =>

          case None =>

            // Uses the same network lookup as for equipment. An unknown Sandre code leaves the
            // line without a network.
            val idnetwork : Option[Int] = if (ligne.networkCode.isDefined){
              networkDao.getBySandreCode(ligne.networkCode.get) match {
                case Some(netwo) => Some(netwo.code)
                case _ => None
              }
            } else None

            // The manager code, dates, type and comment are copied from the row; only the network
            // goes through a lookup.
            val ligneInput = SubscriptionInput(id = None, idManager = ligne.managerCode, idNetwork = idnetwork,
              numLine = ligne.numLine, numPath = ligne.numPath, operatorCode = ligne.operatorCode,
              subscriptiontype = ligne.subscriptionType, openDate = ligne.openingDate, closeDate = ligne.closingDate,
              comment = ligne.comment, jobExecutionId = ligne.jobExecutionId, updateDate = ligne.updateDate,
              updateLogin = ligne.updateLogin)
            // A line with a closing date is also checked against inactive subscriptions, so a
            // closed line already on record is not created again. An open line is created straight
            // away. Example: number X is closed and already stored as inactive, so it is skipped;
            // number Y has no closing date and no active match, so it is created.
            if (ligne.closingDate.isDefined) {
              subscriptionDao.getByNoLigneInActive(ligne.numLine.get) match {
                case Some(_) =>
                case None =>
                  nbmLigne = nbmLigne + 1
                  subscriptionDao.create(ligneInput)
              }
            } else {
              nbmLigne = nbmLigne + 1
              subscriptionDao.create(ligneInput)
            }

        }
      }
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nbmLigne + " Ligne Telephonie ","")


      //************************************************Carte sim*****************************************************************
      var nbSim: Int = 0
      // SIM cards come after subscriptions, so a card's line number can resolve to a subscription
      // created earlier in this import. Rows without a serial number are skipped.
      TabSim.map {
        sim =>
          if (sim.serialNumber.isDefined) {

          val idnetwork : Option[Int] = if (sim.networkCode.isDefined){
            networkDao.getBySandreCode(sim.networkCode.get) match {
              case Some(netwo) => Some(netwo.code)
              case _ => None
            }
          } else None
          // Matches the card's serial number against the stored IMEI. A known card is skipped,
          // together with its subscription link.
          materielSimDao.getByImei(sim.serialNumber.get) match {
            case Some(_) =>
            case None =>
              nbSim = nbSim + 1
              val simInput = SimInput(id = None, identifiant = sim.serialNumber, commentaire = sim.comment,
                idTypecarteSim = sim.simType, dateactivation = sim.enableDate, datedesactivation = sim.disableDate,
                explicationdesactivation = sim.explanationDisable, telephone = sim.callNumber, fournisseur = sim.providerId,
                updateDate = sim.updateDate, updateLogin = sim.updateLogin, loginreferent = sim.loginReferent,
                administrator = sim.administrator, datedachat = sim.purchaseDate, idnetwork = idnetwork,
                jobexecutionid = sim.jobexecutionid)
              // The new SIM id and the active subscription for the card's line number make up the
              // SIM-subscription link. The activation and deactivation dates and the comment are
              // copied from the card.
              val (idSim, _) = materielSimDao.createSim(simInput)
              val idsubscription = subscriptionDao.getByNoLigneActive(sim.noLigne.get)
              val simSubscription = SimSubscription(idSim = idSim, idsubscription = idsubscription.get, dateactivation = sim.enableDate, datedesactivation = sim.disableDate,
                commentaire = sim.comment, jobexecutionid = sim.jobexecutionid, updateDate = sim.updateDate, updateLogin = sim.updateLogin, administrator = sim.administrator)
              simsubscriptionDao.create(simSubscription)

          }

        }
      }
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nbSim + " Carte Sim ","")

      // ***************************************Liste Mouvement Telephonie *************************************************************

      var nbmmvtLigne: Int = 0
      // Each movement row can write a SIM situation and a subscription situation. The two are
      // decided independently of each other.
      TabMvtTel.map { mvtligne =>
        // Uses the same code preference as equipment situations, except that a missing codebss
        // passes an empty string as the first key.
        val codepiez = if (mvtligne.bssid.isDefined) mvtligne.bssid else if (mvtligne.codebss.isDefined) mvtligne.codebss else None
        val piezo = if (codepiez.isDefined) piezometerDaeau.findPiezoByBssOrNewBss(if (mvtligne.codebss.isDefined) mvtligne.codebss.get else "", codepiez.get) else None
        val piezolib = if (piezo.isDefined) {
          if (piezo.get.name.isDefined)
            Some(piezo.get.code + " - " + piezo.get.name.get)
          else
            Some(piezo.get.code)
        } else None
        // The situation label is turned into a state id. A None result skips both writes below.
        val situation = materielTypeDao.getId("MAT_SITUATIONS.CODEETAT", mvtligne.situation.get)
        // nodata holds the line number here. It is looked up among active subscriptions first.
        val idsubscription = subscriptionDao.getByNoLigneActive(mvtligne.nodata)
        if (idsubscription.isDefined) {
          val simabo = simsubscriptionDao.getSimBySubscription(idsubscription.get)
          val idSim = if (simabo.isDefined) Some(simabo.get.idSim) else (None)
          val df = DateTimeFormat.forPattern("dd/MM/yyyy")
          // A SIM situation needs a state, a SIM linked to the active subscription, and a start
          // date. After the insert, fillEmptySituation runs for that SIM and the row is counted.
          // Rows with no start date are logged and not counted.
          if (situation.isDefined && idSim.isDefined) {
            val telecomsituation = SimSituationInput(if (piezo.isDefined) Some(piezo.get.id) else None, if (piezo.isDefined) Some(1) else None, piezolib, idSim.get,
              situation, mvtligne.commentaire, mvtligne.dtedebut, mvtligne.dtefin, None, None, Some(jobExecutionId.toInt), mvtligne.gestionnaire)

            if (mvtligne.dtedebut.isDefined) {
              simSituationDao.create(telecomsituation)
              simSituationDao.fillEmptySituation(idSim.get, jobExecutionId.toInt)
              nbmmvtLigne = nbmmvtLigne + 1
            } else
              JobLogUtil.log(jobExecutionId, WARNING, "in the sheet MVT_TELEPHONIE, Exception : date debut is null for " + mvtligne.nodata ,"MVT_TELEPHONIE")

          }
        }

        // The subscription situation uses the inactive subscription with the same number when no
        // active one exists.
        if (situation.isDefined) {
          val idOperateur = intervenantsDao.getByNom(mvtligne.operateur) match {
            case Some(code) => Some(code.toInt)
            case _ => None
          }
          if (idsubscription.isDefined) {
            // The station, estimated type 1 and station comment are set only when a piezometer was
            // found. Dates, state, comment and login come from the row.
            val abosituation = SubscriptionSituationInput(fkStation = if (piezo.isDefined) Some(piezo.get.id) else None,
              fkEstType = if (piezo.isDefined) Some(1) else None,
              commentEstimatedStation = if (piezo.isDefined) Some(piezo.get.code + "/" + piezo.get.nature + " - " + piezo.get.name) else None,
              idsubscription = idsubscription.get,
              fkCodeState = situation,
              comment = mvtligne.commentaire,
              beginning = mvtligne.dtedebut,
              ending = mvtligne.dtefin,
              beginningProgrammed = None,
              endingProgrammed = None,
              jobExecutionId = Some(jobExecutionId.toInt),
              updateLogin = mvtligne.gestionnaire)
            // Only the insert for an active subscription is wrapped: a failure is logged under
            // MVT_TELEPHONIE and the loop goes on to the next row.
            try {
              subscriptionSituationDao.create(abosituation)

            } catch {
              case e: Exception =>
                JobLogUtil.log(jobExecutionId, ERROR, "in the sheet MVT_TELEPHONIE, Exception : " + e.getMessage, "MVT_TELEPHONIE")
            }

          }
          else {
            val idsubscription2 = subscriptionDao.getByNoLigneInActive(mvtligne.nodata)
            if (idsubscription2.isDefined) {
              val abosituation = SubscriptionSituationInput(fkStation = if (piezo.isDefined) Some(piezo.get.id) else None,
                fkEstType = if (piezo.isDefined) Some(1) else None,
                commentEstimatedStation = if (piezo.isDefined) Some(piezo.get.code + "/" + piezo.get.nature + " - " + piezo.get.name) else None,
                idsubscription = idsubscription2.get,
                fkCodeState = situation,
                comment = mvtligne.commentaire,
                beginning = mvtligne.dtedebut,
                ending = mvtligne.dtefin,
                beginningProgrammed = None,
                endingProgrammed = None,
                jobExecutionId = Some(jobExecutionId.toInt),
                updateLogin = mvtligne.gestionnaire)
              subscriptionSituationDao.create(abosituation)
            }

          }

        }

      }

      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nbmmvtLigne + "Mvt Telephonie ","")

      // ***************************************Liste Intervention *************************************************************

      var nbinter: Int = 0
      // Each intervention row becomes one piezometer event, followed by zero or more actions: one
      // for each optional field that is set.
      TabActionExcel.map { interv =>
        val codepiez = if (interv.bssid.isDefined) interv.bssid.get else interv.codebss
        val df = DateTimeFormat.forPattern("yyyy-MM-dd")
        codeSandreDao.findByLibelle("EVENEMENTS", interv.cause.get)

        // Unknown piezometer codes are logged as errors and are not counted in nbinter.
        piezometerDaeau.findPiezoByBssOrNewBss(interv.codebss, codepiez) match {
          case Some(piezometer) =>
            // On renseigne l'evenement du piezo
            val piezoevent = PiezometerEvent(piezometer.id, 0.0, interv.dte, interv.volt, interv.ns, interv.nc, interv.comment,
              interv.chgtpiles, interv.graph, interv.bankExport, interv.eventType,
              interv.problem, interv.solution, interv.eventHour, interv.razstation,
              interv.valeurcalee, interv.sondeTemperature, interv.centralTemperature,
              interv.contactCode, interv.closeDate, interv.campaignCode, None, Some(user),
              interv.startDate, interv.endDate, interv.params, interv.downloadData,
              interv.transmissionPowerSupplyUpdate, interv.transmissionTest,
              interv.calibrationUpdate, interv.sensorPowerSupplyUpdate,
              interv.transmissionPowerSupplyReplacementDate,
              interv.sensorVoltage, interv.sensorPowerSupplyReplacementDate,
              interv.replaceDesiccant, interv.replaceORings, interv.firmwareUpdate,
              interv.commentaireoperateur, interv.jobexecutionid)
            // Insertion de l'evenement
            val eventid = piezometerEventDao.insertWC(piezoevent, user)
            // The returned event id ties every action below to this event and appears in each
            // warning for the row.
            JobLogUtil.log(jobExecutionId, INFO, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event is insert in BDD : " + eventid,"EVENEMENTS")
            //On intégre aussi la tension capteur de l'evenement dans les actions
            if(interv.sensorVoltage.isDefined){
              ///Ajout de la mesure de tension capteur batterie
              val evtsoluTPC = evtSolutionsDao.getByRègle("TENSION_PILES_CAPTEUR")
              val evtActionInput = EvtActionInput(piezometer.id, Some(eventid), None, Some(evtsoluTPC.get.codesolution), interv.sensorVoltage,
                None, Some(jobExecutionId), Some(user), None)
              evtActionDao.createWC(evtActionInput)
            }else{
              JobLogUtil.log(jobExecutionId, WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no sensor voltage defined : " + eventid,"EVENEMENTS")
            }

            if(interv.telecomVoltage.isDefined){
              ///Ajout de la mesure de tension batterie telemesure
              val evtsoluMTT = evtSolutionsDao.getByRègle("MESURE_TENSION_TELETRANSMISSION")
              val evtActionInput = EvtActionInput(piezometer.id, Some(eventid), None, Some(evtsoluMTT.get.codesolution), interv.telecomVoltage,
                None, Some(jobExecutionId), Some(user), None)
              evtActionDao.createWC(evtActionInput)
            }else{
              JobLogUtil.log(jobExecutionId, WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no telecom voltage defined : " + eventid,"EVENEMENTS")
            }



            if(interv.telecomPowerSupplyUpdate.isDefined){
              ///Ajout de la ligne pour mise à jour des piles du boitier de telemesure
              val evtsoluRPT = evtSolutionsDao.getByRègle("REMPLACEMENT_PILES_TELETRANSMISSION")

              // Has no measure value: the action only records that the telemetry batteries were
              // handled.
              val evtActionInput = EvtActionInput(piezometer.id, Some(eventid), None, Some(evtsoluRPT.get.codesolution), None,
                None, Some(jobExecutionId), Some(user), None)
              evtActionDao.createWC(evtActionInput, Some(user))
            }else{
              JobLogUtil.log(jobExecutionId, WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no update power supply telecom : " + eventid,"EVENEMENTS")
            }


            // A depth on the row updates the station work record directly, outside the event.
            if(interv.profondeur.isDefined){
              //Mise à jour du champ profondeur
              stationWorkDao.updateProfondeur(piezometer.id, interv.profondeur.get)

            }

            // A transmission test with any value adds one action with fixed rule and state ids.
            if (interv.transmissionTest.isDefined) {
              // Trace du test de transmission
              //Test echo
              val action = EvtActionInput(evtObjId = piezometer.id, evtId = Some(eventid), fkEvtTypeRegle = Some(18), fkEvtEtatAction = Some(13),
                numMesure = None, profondeur = None, jobExecutionId = Some(jobExecutionId.toInt), updateLogin = Some(user), actionDate = None)
              evtActionDao.createWC(action)
            } else {
              JobLogUtil.log(jobExecutionId, WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no transmission test : " + eventid,"EVENEMENTS")
            }
            ///Ajout de la ligne paossibilité d'update des piles capteurs
            if (interv.sensorPowerSupplyUpdate.isDefined) {
              // Any value of sensorPowerSupplyUpdate adds a rule 1 action whose state comes from
              // the REMPLACEMENT_PILES_CAPTEUR solution.
              val evtsoluRPC = evtSolutionsDao.getByRègle("REMPLACEMENT_PILES_CAPTEUR")
              val action = EvtActionInput(evtObjId = piezometer.id, evtId = Some(eventid), fkEvtTypeRegle = Some(1), fkEvtEtatAction = Some(evtsoluRPC.get.codesolution),
                numMesure = None, profondeur = None, jobExecutionId = Some(jobExecutionId.toInt), updateLogin = Some(user), actionDate = None)
              evtActionDao.createWC(action)
            } else {
              JobLogUtil.log(jobExecutionId, WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no update of power supply of sensor : " + eventid,"EVENEMENTS")
            }
            // A true value adds a second rule 1 action with state 6. So Some(true) gives two
            // actions and Some(false) gives one. None gives no action, and each missing case logs
            // its own warning.
            if (interv.sensorPowerSupplyUpdate.contains(true)) {
              val action = EvtActionInput(evtObjId = piezometer.id, evtId = Some(eventid), fkEvtTypeRegle = Some(1), fkEvtEtatAction = Some(6),
                numMesure = None, profondeur = None, jobExecutionId = Some(jobExecutionId.toInt), updateLogin = Some(user), actionDate = None)
              evtActionDao.createWC(action)
            } else {
              JobLogUtil.log(jobExecutionId, WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no update of power supply of sensor 2 : " + eventid,"EVENEMENTS")
            }

                //Mise à jour du desicant
            if(interv.replaceDesiccant.contains(true)){
              val action = EvtActionInput(evtObjId = piezometer.id, evtId = Some(eventid), fkEvtTypeRegle = Some(2), fkEvtEtatAction = Some(2),
                numMesure = None, profondeur = None, jobExecutionId = Some(jobExecutionId.toInt), updateLogin = Some(user), actionDate = None)
              evtActionDao.createWC(action)
            }else{
              JobLogUtil.log(jobExecutionId, WARNING, "in the sheet EVENEMENTS, at the line " + interv.rownum + "  , this event has no dessicant replacement : " + eventid,"EVENEMENTS")
            }

            // The row is counted only after all of its actions have been written.
            nbinter = nbinter + 1
          case None =>
            JobLogUtil.log(jobExecutionId, ERROR, "in the sheet evenements, at the line " + interv.rownum + "  , this code is unknow in BDD : " + interv.codebss,"EVENEMENTS")
        }
      }
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nbinter + " interventions","")


      var nbchannelvoie: Int = 0
      // Channels are matched on name and central id. Only absent ones are created, tagged with
      // this job.
      TabChannelVoie.map { chavoie =>
        centralChannelDao.findByNameAndCentral(chavoie.name.get, chavoie.centralId) match {
          case Some(_) =>
          case None =>
            val channelVoie = CentralChannel(
              centralId = chavoie.centralId,
              channelId = chavoie.channelId,
              name = chavoie.name,
              assignment = chavoie.assignment,
              comment = chavoie.comment,
              remoteTransmission = chavoie.remoteTransmission,
              periodicity = chavoie.periodicity,
              register = chavoie.register,
              dataType = chavoie.dataType,
              jobexecutionid = Some(jobExecutionId)
            )
            centralChannelDao.create(channelVoie, user)
            nbchannelvoie = nbchannelvoie + 1
        }
      }
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + nbchannelvoie + " Channel_voie", "")

      // Delete all range before insert
      TabChannelVoie.map { charan =>
        // Deletes the ranges of every central named in the channel sheet before the bulk insert
        // below. The delete runs once per channel row, so a central with three channels is deleted
        // three times, with the same end state. Centrals not in the channel sheet keep their
        // ranges.
        centralRangeDao.delete(charan.centralId)
      }

      // Inserts all range rows in one call. The logged count is the input size, not a count
      // returned by the insert.
      centralRangeDao.createWC(TabcentralRanges)
      JobLogUtil.log(jobExecutionId, INFO, "INSERT " + TabcentralRanges.size + " mat_centrales_range", "")

      TabStationTempRef.map{ref =>
        // Writes each reference by itself for its own station, passing the fixed value "1" and a
        // one-element list. The DAO is therefore called once per row.
        stationTempRefDao.setTempRefsAndCloseOlderWC("1", ref.idStation.toInt, Seq(ref))
      }

    }

  }


}
