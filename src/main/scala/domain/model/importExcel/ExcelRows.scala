/*
 * Defines the row classes that ExcelController.rows builds from each sheet row's JSON object,
 * keyed by header name plus rownum. Most companions derive Reads with the Json.reads macro. There,
 * a non-Option field is required, an Option field reads a missing key as None, and a value of the
 * wrong type fails either way. Keys not in the class are ignored, which lets two classes read the
 * same sheet. DateTime fields come through JodaReads, fed epoch milliseconds by cellValue. The two
 * classes too wide for the macro build their Reads with WideReads instead.
 */
package domain.model.importExcel

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json._

// One case class per sheet row of the Excel import, with the fields that the checks
// (ExcelControlData) and the writes (ExcelEnregData) read. rownum is the sheet line of the row.

/** Sheet POINTS_EAU. */
case class PiezoExcel(rownum: Int,
                      codebss: String,
                      codePiezo: Option[String],
                      name: Option[String],
                      commune: Option[String],
                      networkcode: Option[String],
                      networkcodeNat: Option[String],
                      datedeb: Option[DateTime],
                      datefin: Option[DateTime])

object PiezoExcel {
  /**
   * Only rownum and codebss are required; a POINTS_EAU row without a codebss cell fails the read,
   * and the whole import with it.
   */
  implicit val reads: Reads[PiezoExcel] = Json.reads[PiezoExcel]
}

/** Sheet ACCES. */
case class Acces(rownum: Int,
                 codebss: String,
                 bssid: Option[String],
                 accessibilite: String,
                 descAcces: Option[String])

object Acces {
  /**
   * Requires codebss and accessibilite; bssid and descAcces may be blank.
   */
  implicit val reads: Reads[Acces] = Json.reads[Acces]
}

/** Sheet EVENEMENTS. */
case class EvtExcel(rownum: Int,
                    codebss: String,
                    bssid: Option[String],
                    dte: DateTime,
                    description: Option[String])

object EvtExcel {
  /**
   * The date dte is required, so an EVENEMENTS row needs a date-formatted cell (or a number of
   * milliseconds) under that header.
   */
  implicit val reads: Reads[EvtExcel] = Json.reads[EvtExcel]
}

/** Sheet RESEAU. */
case class NetworkExcel(rownum: Int,
                        networkcode: String,
                        name: String,
                        mnemonic: Option[String],
                        finality: Option[String],
                        comment: Option[String],
                        administratorCode: Option[String])

object NetworkExcel {
  /**
   * Requires networkcode and name in each RESEAU row.
   */
  implicit val reads: Reads[NetworkExcel] = Json.reads[NetworkExcel]
}

/** Sheet EQUIPEMENT, as checked. */
case class Equipement(rownum: Int,
                      serialnumber: String,
                      noimmo: Option[String],
                      typ: Option[String],
                      manufacturer: Option[String],
                      provider: Option[String],
                      situation: Option[String],
                      powerSupplyType: Option[String],
                      telecomtype: Option[String],
                      modetelecom: Option[String])

object Equipement {
  /**
   * Only serialnumber is required; a serial typed as a number in the sheet arrives as a JsNumber
   * and fails this String read.
   */
  implicit val reads: Reads[Equipement] = Json.reads[Equipement]
}

/** Sheet EQUIPEMENT, resolved for insertion. */
case class EquipmentToInsert(equipmentTypeName: Option[String],
                             equipmentType: Option[Int],
                             serialNumber: Option[String],
                             providerId: Option[Int],
                             manufacturerId: Option[Int],
                             centralIntegrated: Option[Boolean],
                             sensorIntegrated: Option[Boolean],
                             telecomIntegrated: Option[Boolean],
                             powerSupplyIntegrated: Option[Boolean],
                             variousMaterielIntegrated: Option[Boolean],
                             simIntegrated: Option[Boolean],
                             networkCode: Option[String],
                             comment: Option[String],
                             purchaseDate: Option[DateTime],
                             warrantyTime: Option[Int],
                             manufactureDate: Option[DateTime],
                             administrator: Option[Int],
                             reference: Option[String],
                             supplyDuration: Option[Int],
                             updateDate: Option[DateTime],
                             updateLogin: Option[String],
                             jobexecutionid: Option[Long])

object EquipmentToInsert {
  /**
   * No field is required and there is no rownum, so any non-empty EQUIPEMENT row reads. Keys are
   * case-sensitive: a serialnumber column fills Equipement but not serialNumber here, and a header
   * must match these camel-case names to fill a field.
   */
  implicit val reads: Reads[EquipmentToInsert] = Json.reads[EquipmentToInsert]
}

/** Sheet MVT_EQUIPEMENT. */
case class MvtEquipement(rownum: Int,
                         typ: String,
                         serialnumber: String,
                         situation: Option[String],
                         bssid: Option[String],
                         codebss: Option[String],
                         comment: Option[String],
                         dtedebut: DateTime,
                         dtefin: Option[DateTime],
                         gestionnaire: Option[String])

object MvtEquipement {
  /**
   * Requires typ, serialnumber and the start date dtedebut; dtefin may stay empty.
   */
  implicit val reads: Reads[MvtEquipement] = Json.reads[MvtEquipement]
}

/** Sheet LIGNE_TELEPHONIE, as checked. */
case class SubscriptionExcel(rownum: Int,
                             operator: String,
                             typesim: Option[String],
                             situation: Option[String])

object SubscriptionExcel {
  /**
   * Only operator is required besides rownum.
   */
  implicit val reads: Reads[SubscriptionExcel] = Json.reads[SubscriptionExcel]
}

/** Sheet LIGNE_TELEPHONIE, resolved for insertion. */
case class SubscriptionInputExcel(numLine: Option[String],
                                  numPath: Option[String],
                                  managerCode: Option[Int],
                                  networkCode: Option[String],
                                  operatorCode: Option[Int],
                                  subscriptionType: Option[Int],
                                  openingDate: Option[DateTime],
                                  closingDate: Option[DateTime],
                                  comment: Option[String],
                                  jobExecutionId: Option[Long],
                                  updateDate: Option[DateTime],
                                  updateLogin: Option[String])

object SubscriptionInputExcel {
  /**
   * All fields are optional and there is no rownum, so any non-empty LIGNE_TELEPHONIE row reads,
   * even one whose headers match none of these names.
   */
  implicit val reads: Reads[SubscriptionInputExcel] = Json.reads[SubscriptionInputExcel]
}

/** Sheet of SIM cards, resolved for insertion. */
case class SimSubscriptionExcel(serialNumber: Option[String],
                                noLigne: Option[String],
                                networkCode: Option[String],
                                simType: Option[Int],
                                comment: Option[String],
                                enableDate: Option[DateTime],
                                disableDate: Option[DateTime],
                                explanationDisable: Option[String],
                                callNumber: Option[String],
                                providerId: Option[Int],
                                loginReferent: Option[String],
                                administrator: Option[Int],
                                purchaseDate: Option[DateTime],
                                updateDate: Option[DateTime],
                                updateLogin: Option[String],
                                jobexecutionid: Option[Long])

object SimSubscriptionExcel {
  /**
   * All fields are optional; the rows read from the CARTES_SIM sheet reach only the save.
   */
  implicit val reads: Reads[SimSubscriptionExcel] = Json.reads[SimSubscriptionExcel]
}

/** Sheet MVT_TELEPHONIE. */
case class MvtTel(rownum: Int,
                  nodata: String,
                  operateur: String,
                  bssid: Option[String],
                  codebss: Option[String],
                  situation: Option[String],
                  commentaire: Option[String],
                  dtedebut: Option[DateTime],
                  dtefin: Option[DateTime],
                  gestionnaire: Option[String])

object MvtTel {
  /**
   * Requires nodata and operateur; unlike MvtEquipement, the start date dtedebut is optional here.
   */
  implicit val reads: Reads[MvtTel] = Json.reads[MvtTel]
}

/** Sheet INTERVENTIONS. */
case class ActionExcel(rownum: Int,
                       codebss: String,
                       bssid: Option[String],
                       cause: Option[String],
                       dte: DateTime,
                       volt: Option[Double],
                       ns: Option[Double],
                       nc: Option[Double],
                       comment: Option[String],
                       chgtpiles: Option[Boolean],
                       graph: Option[Boolean],
                       bankExport: Option[Boolean],
                       eventType: Option[String],
                       problem: Option[Int],
                       solution: Option[Int],
                       eventHour: Option[DateTime],
                       razstation: Option[Boolean],
                       valeurcalee: Option[Double],
                       sondeTemperature: Option[Double],
                       centralTemperature: Option[Double],
                       contactCode: Option[Int],
                       closeDate: Option[DateTime],
                       campaignCode: Option[Int],
                       startDate: Option[DateTime],
                       endDate: Option[DateTime],
                       params: Option[Boolean],
                       downloadData: Option[Boolean],
                       transmissionPowerSupplyUpdate: Option[Boolean],
                       transmissionTest: Option[Boolean],
                       calibrationUpdate: Option[Boolean],
                       sensorPowerSupplyUpdate: Option[Boolean],
                       transmissionPowerSupplyReplacementDate: Option[DateTime],
                       sensorVoltage: Option[Double],
                       sensorPowerSupplyReplacementDate: Option[DateTime],
                       replaceDesiccant: Option[Boolean],
                       replaceORings: Option[Boolean],
                       firmwareUpdate: Option[Boolean],
                       commentaireoperateur: Option[String],
                       telecomVoltage: Option[Double],
                       telecomPowerSupplyUpdate: Option[Boolean],
                       profondeur: Option[Double],
                       jobexecutionid: Option[Long])

object ActionExcel {
  import WideReads._
  /**
   * One reader per constructor parameter, in declaration order. A reordered or missing entry would
   * pass values to the wrong parameters or make the reflective construction throw, so this list
   * must change together with the class. Required: rownum, codebss and dte.
   */
  implicit val reads: Reads[ActionExcel] = WideReads(classOf[ActionExcel],
    req[Int]("rownum"), req[String]("codebss"), opt[String]("bssid"), opt[String]("cause"),
    req[DateTime]("dte"), opt[Double]("volt"), opt[Double]("ns"), opt[Double]("nc"), opt[String]("comment"),
    opt[Boolean]("chgtpiles"), opt[Boolean]("graph"), opt[Boolean]("bankExport"), opt[String]("eventType"),
    opt[Int]("problem"), opt[Int]("solution"), opt[DateTime]("eventHour"), opt[Boolean]("razstation"),
    opt[Double]("valeurcalee"), opt[Double]("sondeTemperature"), opt[Double]("centralTemperature"),
    opt[Int]("contactCode"), opt[DateTime]("closeDate"), opt[Int]("campaignCode"),
    opt[DateTime]("startDate"), opt[DateTime]("endDate"), opt[Boolean]("params"),
    opt[Boolean]("downloadData"), opt[Boolean]("transmissionPowerSupplyUpdate"),
    opt[Boolean]("transmissionTest"), opt[Boolean]("calibrationUpdate"),
    opt[Boolean]("sensorPowerSupplyUpdate"), opt[DateTime]("transmissionPowerSupplyReplacementDate"),
    opt[Double]("sensorVoltage"), opt[DateTime]("sensorPowerSupplyReplacementDate"),
    opt[Boolean]("replaceDesiccant"), opt[Boolean]("replaceORings"), opt[Boolean]("firmwareUpdate"),
    opt[String]("commentaireoperateur"), opt[Double]("telecomVoltage"),
    opt[Boolean]("telecomPowerSupplyUpdate"), opt[Double]("profondeur"), opt[Long]("jobexecutionid"))
}

/** Sheet CONTACT. */
case class Contact(rownum: Int,
                   codebss: String,
                   bssid: String,
                   nomPrenom: Option[String],
                   siret: Option[String],
                   raisonSociale: Option[String],
                   titre: Option[String],
                   typ: Option[String],
                   codegestionnaire: Option[String],
                   adresse: Option[String],
                   colCmpAdresse: Option[String],
                   cp: Option[String],
                   commune: Option[String],
                   insee: Option[String],
                   email: Option[String],
                   tel: Option[String],
                   portable: Option[String],
                   fax: Option[String],
                   commentaire: Option[String],
                   accessibilité: Option[String],
                   description: Option[String],
                   ordre: Option[Int],
                   dtedebut: Option[DateTime],
                   dtefin: Option[DateTime])

object Contact {
  import WideReads._
  /**
   * Same rule as ActionExcel: one reader per field, in constructor order. Unlike the other sheets,
   * bssid is required, and the header must be spelled accessibilité with its accent to fill that
   * field.
   */
  implicit val reads: Reads[Contact] = WideReads(classOf[Contact],
    req[Int]("rownum"), req[String]("codebss"), req[String]("bssid"), opt[String]("nomPrenom"),
    opt[String]("siret"), opt[String]("raisonSociale"), opt[String]("titre"), opt[String]("typ"),
    opt[String]("codegestionnaire"), opt[String]("adresse"), opt[String]("colCmpAdresse"), opt[String]("cp"),
    opt[String]("commune"), opt[String]("insee"), opt[String]("email"), opt[String]("tel"),
    opt[String]("portable"), opt[String]("fax"), opt[String]("commentaire"), opt[String]("accessibilité"),
    opt[String]("description"), opt[Int]("ordre"), opt[DateTime]("dtedebut"), opt[DateTime]("dtefin"))
}

/** Reads of a row class with more than 22 fields, which the Json.reads macro cannot take: each field by
  * its name, in the order of the class's constructor. */
object WideReads {
  /**
   * A missing key fails with a path error instead of giving None.
   */
  def req[T: Reads](name: String): JsValue => JsResult[Any] = json => (json \ name).validate[T]

  /**
   * A missing key or JSON null gives None; a present value of the wrong type still fails.
   */
  def opt[T: Reads](name: String): JsValue => JsResult[Any] = json => (json \ name).validateOpt[T]

  /**
   * The class must have a single public constructor whose parameters match the readers' count,
   * order and types; getConstructors.head is taken without checking. Primitive parameters such as
   * Int receive the boxed values, which reflection unboxes.
   */
  def apply[T](clazz: Class[T], fields: (JsValue => JsResult[Any])*): Reads[T] = Reads { json =>
    // Collects the values in a Vector in reader order, e.g. 42 readers give 42 values for
    // ActionExcel's 42 parameters.
    fields.foldLeft(JsSuccess(Vector.empty[Any]): JsResult[Vector[Any]]) { (values, field) =>
      // JsResult's flatMap stops at the first failure, so the later readers are not run and only
      // the first failing field is reported.
      for (read <- values; value <- field(json)) yield read :+ value
    }.map(values => clazz.getConstructors.head.newInstance(values.map(_.asInstanceOf[AnyRef]): _*).asInstanceOf[T])
  }
}
