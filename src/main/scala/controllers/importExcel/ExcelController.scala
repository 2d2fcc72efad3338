/*
 * Turns a base64 workbook message into checked and saved materiel data, and answers a JSON array
 * of messages. importExcel decodes and opens the workbook. importWorkbook then reads each named
 * sheet into row classes through rows and cellValue, and runs every ExcelControlData check. When
 * any check returns a message, those messages are logged as errors and returned, and nothing is
 * saved. Otherwise a second group of checks runs, its messages are logged as info, and every sheet
 * goes to ExcelEnregData.enregDonnees; an invalid message or an unreadable workbook answers 400,
 * and an exception during the import answers 500.
 */
package controllers.importExcel

import java.io.ByteArrayInputStream
import java.util.Base64
import javax.inject.Inject

import constants.MaterielTypeConstants
import domain.model.importExcel._
import fr.aquasys.daeau.materiel.domain.Input._
import fr.aquasys.daeau.materiel.domain.model.central.{CentralChannel, CentralRange}
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentType
import fr.aquasys.daeau.station.links.tempRef.StationTempRef
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.JobLogUtil
import org.apache.poi.ss.usermodel._
import play.api.libs.functional.syntax._
import play.api.libs.json._
import utils.MaterielUtils

import scala.collection.JavaConverters._
import scala.util.{Failure, Success, Try}

/**
 * Imports a materiel workbook: reads its sheets, checks them, and saves them when no check reports.
 */
class ExcelController @Inject()(logUtil: LogUtil, jobLogUtil: JobLogUtil, excelControlData: ExcelControlData,
                                excelEnregData: ExcelEnregData) {

  /** The job execution id, the user and the .xlsx workbook in base64. */
  val importRead: Reads[(Long, String, String)] = (
    (JsPath \ "jobExecutionId").read[Long] and
      (JsPath \ "user").read[String] and
      (JsPath \ "content").read[String]).tupled

  /**
   * Answers either a JSON array of strings (check errors, or the messages of the second check
   * group after saving) or a JSON error object.
   */
  def importExcel(message: JsValue): String = {
    message.validate(importRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      { case (jobExecutionId, user, content) =>
        // The MIME decoder skips line breaks inside the base64 text; a decoding failure is caught
        // by the same Try as an unreadable workbook, so both answer 400.
        Try(WorkbookFactory.create(new ByteArrayInputStream(Base64.getMimeDecoder.decode(content)))) match {
          case Failure(e) => MaterielUtils.getJsonError(logUtil, "The content is no workbook : " + e.getMessage)
          case Success(workbook) =>
            // The try starts only once the workbook is open, so the finally always closes it,
            // whether the import succeeds or throws.
            try {
              Json.toJson(importWorkbook(workbook, jobExecutionId, user)).toString()
            } catch {
              // This also covers a row that does not fit its row class, because rows calls as[T],
              // which throws JsResultException; the job gets the error through handleError before
              // the 500 answer.
              case e: Exception =>
                excelControlData.handleError(e, jobExecutionId)
                MaterielUtils.getJsonError(logUtil, "Error on import : " + e.getMessage, 500)
            } finally workbook.close()
        }
      }
    )
  }

  /**
   * The rows of a sheet: the first row holds the column names (the row class's field names), each
   * further row becomes one object with rownum its row number. A missing sheet has no rows.
   */
  def rows[T: Reads](workbook: Workbook, sheetName: String): Seq[T] = Option(workbook.getSheet(sheetName)).toSeq.flatMap { sheet =>
    // Maps each header cell's column index to its trimmed text, so a column is found by name
    // wherever it sits; a sheet with no header row yields no names and so no rows.
    val names = Option(sheet.getRow(sheet.getFirstRowNum)).toSeq.flatMap(_.asScala.map(cell => cell.getColumnIndex -> cell.getStringCellValue.trim))
    // Keeps only the rows below the header; sheet row indices are zero-based.
    sheet.asScala.toSeq.filter(_.getRowNum > sheet.getFirstRowNum).flatMap { row =>
      // Cells whose column has no header are ignored, and blank cells add no key, so an Option
      // field reads as None and a required field fails.
      val fields = names.flatMap { case (index, name) => cellValue(row.getCell(index)).map(name -> _) }
      // A row with no value under any header is dropped; otherwise rownum is the one-based sheet
      // line, e.g. row index 4 gives rownum 5.
      if (fields.isEmpty) None
      else Some(JsObject(fields :+ ("rownum" -> JsNumber(row.getRowNum + 1))).as[T])
    }
  }

  /** Numbers, text, booleans and dates (as epoch milliseconds); a blank cell has no value. */
  def cellValue(cell: Cell): Option[JsValue] = Option(cell).flatMap { cell =>
    // For a formula, the cached result decides the type, so the value last computed by the
    // spreadsheet is read, not the formula text.
    val cellType = if (cell.getCellType == CellType.FORMULA) cell.getCachedFormulaResultType else cell.getCellType
    cellType match {
      // Dates go out as epoch milliseconds, the number form that Joda DateTime Reads accept, so
      // DateTime fields read them directly.
      case CellType.NUMERIC if DateUtil.isCellDateFormatted(cell) => Some(JsNumber(cell.getDateCellValue.getTime))
      // Any numeric cell, whole or not, becomes a JsNumber; an Int field accepts it when the value
      // is whole, e.g. 12.0, but a String field does not.
      case CellType.NUMERIC => Some(JsNumber(BigDecimal(cell.getNumericCellValue)))
      case CellType.BOOLEAN => Some(JsBoolean(cell.getBooleanCellValue))
      // Text that is blank after trimming counts as no value, like blank, error and other cell
      // types.
      case CellType.STRING if cell.getStringCellValue.trim.nonEmpty => Some(JsString(cell.getStringCellValue.trim))
      case _ => None
    }
  }

  /**
   * The EQUIPEMENT and LIGNE_TELEPHONIE sheets are each read twice, into the checked shape and the
   * insertion shape; each row class keeps only the columns it names.
   */
  def importWorkbook(workbook: Workbook, jobExecutionId: Long, user: String): Seq[String] = {
    val piezos = rows[PiezoExcel](workbook, "POINTS_EAU")
    val networks = rows[NetworkExcel](workbook, "RESEAU")
    val acces = rows[Acces](workbook, "ACCES")
    val events = rows[EvtExcel](workbook, "EVENEMENTS")
    val lexEquips = rows[EquipmentType](workbook, "LEX-EQUIPEMENT")
    val equips = rows[Equipement](workbook, "EQUIPEMENT")
    val equipsToInsert = rows[EquipmentToInsert](workbook, "EQUIPEMENT")
    val mvtEquips = rows[MvtEquipement](workbook, "MVT_EQUIPEMENT")
    val subscriptions = rows[SubscriptionExcel](workbook, "LIGNE_TELEPHONIE")
    val subscriptionInputs = rows[SubscriptionInputExcel](workbook, "LIGNE_TELEPHONIE")
    val mvtTels = rows[MvtTel](workbook, "MVT_TELEPHONIE")
    val actions = rows[ActionExcel](workbook, "INTERVENTIONS")
    val contacts = rows[Contact](workbook, "CONTACT")
    val ranges = rows[CentralRange](workbook, "PARAMETRAGES")

    // Every check in the list runs and their results are concatenated, so one import reports every
    // failing check at once, in this order.
    val control = excelControlData
    val errors = control.checkAcces(piezos, acces) ++ control.checkEvt(piezos, events) ++
      control.checkPiezo(piezos, networks) ++ control.checkPiezoNetWorkNat(piezos, networks) ++
      control.checkEquip(equips, lexEquips) ++ control.checkMvtEquip(mvtEquips, lexEquips) ++
      control.checkMvtEquipSerialNumber(mvtEquips, equips) ++ control.checkMvtEquipPiezoExcel(mvtEquips, piezos) ++
      control.checkMvtSubscriptionExcel(mvtTels, piezos) ++ control.checkLigneMvtSubscriptionExcel(mvtTels, subscriptionInputs) ++
      control.checkActionExcel(actions, piezos) ++ control.checkContact(piezos, contacts) ++
      control.checkParam(ranges, user, jobExecutionId) ++ control.checkLexEquip(lexEquips, user, jobExecutionId) ++
      control.checkSerialNumber(equips) ++ control.checkEquipBdd(equips, lexEquips) ++
      control.checkEquipFournisseur(equips, lexEquips) ++ control.checkEquipSituation(equips, lexEquips) ++
      control.checkEquipTypePowerSupply2(equips, lexEquips) ++ control.checkEquipTypeTelecom2(equips, lexEquips) ++
      control.checkEquipTypeModem(equips, lexEquips) ++ control.checkMvtEquipSituation(mvtEquips) ++
      control.checkSubscriptionExcelBdd(subscriptions) ++ control.checkSubscriptionExcelSituation(subscriptions) ++
      control.checkOperateurMvtSubscriptionExcel(mvtTels, subscriptionInputs) ++
      control.checkMvtSubscriptionExcelSituation(mvtTels, subscriptions) ++ control.checkActionExcelCodeSandre(actions) ++
      control.checkTypeContact(contacts) ++ control.checkGestionnaire(contacts) ++
      control.checkCommune(contacts, jobExecutionId.toInt, user)
    // On any check message the import stops here: each message is logged as ERROR for the job and
    // returned, and no sheet is saved.
    if (errors.nonEmpty) {
      errors.foreach(error => jobLogUtil.log(jobExecutionId, MaterielTypeConstants.ERROR, error, ""))
      errors
    } else {
      // These checks take the user and the job id and run only once the first group is empty; they
      // run before the save, and their messages are the ones returned.
      val created = control.checkAccesBdd(piezos, acces, user, jobExecutionId) ++
        control.checkNetWork(networks, user, jobExecutionId) ++ control.checkPiezoBdd(piezos, networks, user, jobExecutionId) ++
        control.checkSubscriptionExcelSim(subscriptions, user, jobExecutionId) ++
        control.checkContactBdd(piezos, contacts, user, jobExecutionId)
      created.foreach(message => jobLogUtil.log(jobExecutionId, MaterielTypeConstants.INFO, message, ""))
      // The MODEMS, CAPTEURS, CENTRALES, ALIMENTATIONS, DIVERS, VOIES_CENTRALES, CARTES_SIM and
      // TEMPERATURES_REF sheets are read only here, so no check above sees them, and a read
      // failure in them surfaces only on the save path.
      excelEnregData.enregDonnees(jobExecutionId, acces, events, lexEquips, equipsToInsert, mvtEquips, subscriptions,
        mvtTels, actions, equips, rows[TelecomInput](workbook, "MODEMS"), rows[SensorInput](workbook, "CAPTEURS"),
        rows[CentralInput](workbook, "CENTRALES"), rows[PowerSupplyInput](workbook, "ALIMENTATIONS"), contacts, user,
        rows[VariousMaterielInput](workbook, "DIVERS"), subscriptionInputs, rows[CentralChannel](workbook, "VOIES_CENTRALES"),
        rows[SimSubscriptionExcel](workbook, "CARTES_SIM"), ranges, rows[StationTempRef](workbook, "TEMPERATURES_REF"))
      created
    }
  }
}
