/*
 * Handles equipment-situation requests that arrive as JSON values and answers each with a JSON
 * string. Each handler validates the message with a reader, calls the situation DAO, and then
 * either serialises the result or returns the error string built by getJsonError. Writes answer
 * with update, insert and delete counts. Disconnected-mode creation runs a fixed chain: contact
 * create or update, CMS water survey, equipment update, contract picture, file picture, and
 * finally the situation insert. Each step moves on only when its own count is positive; otherwise
 * it stops with an error 500 object, and the contact id from the first step is carried down to the
 * situation.
 */
package controllers.equipment

import javax.inject.Inject

import fr.aquasys.daeau.cms.itf.CmsSurveyDao
import fr.aquasys.daeau.materiel.domain.Input.{EquipmentSituationDisconnectedInput, EquipmentSituationInput}
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentSituation
import fr.aquasys.daeau.materiel.itf.equipment.EquipmentSituationDao
import fr.aquasys.daeau.materiel.rpc.UserDao
import fr.aquasys.daeau.referentials.contact.ContactDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.CommonReadUtil.{eventReads, userReads}
import utils.MaterielUtils.getJsonError

class EquipmentSituationController @Inject()(logUtil: LogUtil,
                                             equipmentSituationDao: EquipmentSituationDao,
                                             contactDao: ContactDao,
                                             equipmentController: EquipmentController,
                                             cmsSurveyDao: CmsSurveyDao,
                                             equipmentPicturesController: EquipmentPicturesController,
                                             userDao: UserDao) {
  import EquipmentSituation._

  /**
   * Reads attr from a JSON reply as an Int and is true only when the field exists and is above
   * zero. For example, {"insert":1} with "insert" gives true, while {"insert":0} or a missing
   * field gives false. A non-numeric value makes as[Int] throw.
   */
  def verifyResult(json: String, attr: String) : Boolean ={
    (Json.parse(json) \ attr).toOption.exists(x => x.as[Int] > 0 )
  }

  def getEquipmentSituations(message : JsValue) : String = {
    // equipmentRead comes from the EquipmentSituation companion import, and the DAO list is
    // serialised as a JSON array.
    message.validate[Int](equipmentRead).fold(
      error => getJsonError(logUtil, error.toString()),
      idEquipment =>   Json.toJson(equipmentSituationDao.getSituations(idEquipment)).toString()
    )
  }

  def getEquipmentSituation(message : JsValue) : String = {
    message.validate[Int](equipmentSituationRead).fold(
      error => getJsonError(logUtil, error.toString()),
      idEquipmentSituation =>  {
        // An unknown id yields a 404 error string, not an empty JSON body.
        equipmentSituationDao.getSituation(idEquipmentSituation)  match {
          case Some(equipmentSituation) => Json.toJson(equipmentSituation).toString()
          case None => getJsonError(logUtil, "Equipment situation not found", 404)
        }
      }
    )
  }

  def getEquipmentSituationByEvent(message : JsValue) : String = {
    // eventReads yields the triple in the order (eventId, stationType, stationId), which must
    // match the argument order of getSituationsByEvent.
    message.validate[(Int, Int, Int)](eventReads).fold(
      error => getJsonError(logUtil, error.toString()),
      {case(eventId, stationType, stationId) => Json.toJson(equipmentSituationDao.getSituationsByEvent(eventId, stationType, stationId)).toString()}
    )
  }

  def getLastEquipmentSituationByEquipment(message : JsValue) : String = {
    // This calls the one-argument getLastSituation overload; getLastEquipmentSituation uses the
    // two-argument site overload instead.
    message.validate[Int](equipmentIdRead).fold(
      error => getJsonError(logUtil, error.toString()),
      param => Json.toJson(equipmentSituationDao.getLastSituation(param)).toString()
    )
  }

  def getAllEquipmentLastSituation(message : JsValue) : String = {
    // Unlike most handlers here, a validation failure returns a bare {"error":400} object rather
    // than going through getJsonError.
    message.validate[String](userReads).fold(
      error => {
        logUtil.error("Error validate entry for get all equipment situations : " + error.toString())
        Json.obj("error" -> 400).toString()
      },
      userLogin => {
        val userInput = userDao.getUser(userLogin)
        userInput.error match {
          // A failed user lookup answers with an empty array, not an error, so callers see the
          // same reply as a user with no situations.
          case Some(_) => {
            logUtil.info("Error on get all equipment situations after return error on get user with login : " + userLogin)
            Json.toJson(Seq[EquipmentSituation]()).toString
          }
          case _ => {
            userInput.isAdmin match {
              // Only an isAdmin value of exactly the string "1" returns every last situation. Any
              // other value, including None, takes the filtered path.
              case Some("1") => {
                logUtil.info("Get all equipment situations for admin user with login : " + userLogin)
                Json.toJson(equipmentSituationDao.getAllLastSituation).toString
              }
              case _ => {
                logUtil.info("Get all equipments situations for user with login : " + userLogin +
                  " with contributor code : " + userInput.contributorCode)
                // A user without a contributor code is filtered with -1.0 in its place, along with
                // the login.
                Json.toJson(equipmentSituationDao.getAllAuthorizeLastSituation(userInput.contributorCode.getOrElse(-1.toDouble), userLogin)).toString
              }
            }
          }
        }

      }
    )
  }

  def getLastEquipmentSituation(message : JsValue) : String = {
    message.validate[(Int, Int)](equipmentSituationTypeRead).fold(
      error => getJsonError(logUtil, error.toString()),
      {case (codeSite, typeSite) => Json.toJson(equipmentSituationDao.getLastSituation(codeSite, typeSite)).toString()}
    )
  }

  def createEquipmentSituation(message : JsValue) : String = {
    message.validate[EquipmentSituationInput].fold(
      error => getJsonError(logUtil, error.toString()),
      equipmentSituationInput =>  {
        // The DAO returns (id, count), the reverse of contactDao.create's (count, id) order. The
        // count becomes "insert" and the new id is echoed as "id".
        val (id, result) = equipmentSituationDao.create(equipmentSituationInput)
        Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()
      }
    )
  }

  def updateEquipmentSituation(message : JsValue) : String = {
    // The message is read as an (id, input) pair, and a validation failure is reported with an
    // explicit 400.
    message.validate[(Int, EquipmentSituationInput)](equipmentSituationInputRead).fold(
      error => getJsonError(logUtil, error.toString(), 400),
      equipmentSituationParam => {
        val id = equipmentSituationParam._1
        // Existence is checked first, so an unknown id gives a 404 instead of reaching update.
        equipmentSituationDao.getSituation(id) match{
          case Some(_) =>{
            val equipmentSituation = equipmentSituationParam._2
            // toEquipmentSituation from the companion combines the path id with the input fields
            // into the entity passed to update.
            val equipmentSituationP = toEquipmentSituation(id, equipmentSituation)
            val result = equipmentSituationDao.update(equipmentSituationP)
            logUtil.info("Update situation equipment : " + Json.toJson(equipmentSituationP).toString)
            Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
          }
          case None => getJsonError(logUtil, "Equipment situation not found", 404)
        }
      }
    )
  }

  def deleteEquipmentSituation(message : JsValue) : String = {
    message.validate[Int](equipmentSituationRead).fold(
      error => getJsonError(logUtil, error.toString()),
      id =>  {
        // The id is not looked up first, so whatever count the DAO returns is reported as
        // "delete".
        val result = equipmentSituationDao.delete(id)
        Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString()
      }
    )
  }

  /**
   * This is the last link of the disconnected chain. The situation gets the chain's contact id
   * before it is re-serialised and validated again by createEquipmentSituation.
   */
  def createEquipmentFilePicture(idContact: Int, equipmentSituationDisconnectedInput: EquipmentSituationDisconnectedInput): String ={
    val situation = equipmentSituationDisconnectedInput.situation.copy(idContact = Some(idContact))

    equipmentSituationDisconnectedInput.equipmentPictureFileUpload match {
      case Some(equipmentPictureFileUpload) => {
        val res = equipmentPicturesController.createEquipmentPictures(Json.toJson(equipmentPictureFileUpload))
        // The situation is created only when the picture controller reports "insert" above zero;
        // otherwise nothing is inserted and error 500 is returned.
        if(verifyResult(res, "insert")) {
          createEquipmentSituation(Json.toJson(situation))
        } else {
          logUtil.error("Can't create equipment file picture")
          Json.obj("error" -> 500).toString
        }
      }
      case None => createEquipmentSituation(Json.toJson(situation))
    }
  }

  /**
   * If a contract picture is present it must report an insert before the file-picture step runs.
   * When it is absent, the chain moves straight on.
   */
  def createEquipmentContractPicture(idContact: Int, equipmentSituationDisconnectedInput: EquipmentSituationDisconnectedInput): String ={

    equipmentSituationDisconnectedInput.equipmentPictureContrat match {
      case Some(equipmentPictureContrat) => {
        val res = equipmentPicturesController.createEquipmentPictures(Json.toJson(equipmentPictureContrat))
        if(verifyResult(res, "insert")) {
          createEquipmentFilePicture(idContact, equipmentSituationDisconnectedInput)
        } else {
          logUtil.error("Can't create equipment contract picture")
          Json.obj("error" -> 500).toString
        }
      }
      case None => createEquipmentFilePicture(idContact, equipmentSituationDisconnectedInput)
    }
  }

  /**
   * If materiels are present, the equipment is updated before the picture steps; an "update" count
   * of zero or less stops the chain with error 500.
   */
  def updateEquipment(idContact: Int, user: String, equipmentSituationDisconnectedInput: EquipmentSituationDisconnectedInput): String ={
    equipmentSituationDisconnectedInput.materiels match {
      case Some(materiels) => {
        val jsonUpdateEquipment = Json.obj(
          "user" -> user,
          "materiels" -> materiels,
          "id" -> materiels.equipment.id.get
        )
        val res = equipmentController.update(Json.toJson(jsonUpdateEquipment))
        if (verifyResult(res, "update")) {
          createEquipmentContractPicture(idContact, equipmentSituationDisconnectedInput)
        } else {
          logUtil.error("Can't update equipment")
          Json.obj("error" -> 500).toString
        }
      }
      case None => createEquipmentContractPicture(idContact, equipmentSituationDisconnectedInput)
    }
  }

  def updateCmsWaterSurvey(idContact: Int, equipmentSituationDisconnectedInput: EquipmentSituationDisconnectedInput, user: String): String = {
    equipmentSituationDisconnectedInput.cmsWaterSurveyAnswer match {
      case Some(cmsWaterSurveyAnswer) => {
        // Called with the fixed arguments 1 and 2 plus the contact id. Only a positive row count
        // lets the chain continue.
        val res = cmsSurveyDao.update(1, 2, idContact, cmsWaterSurveyAnswer)
        if(res > 0){
          updateEquipment(idContact, user, equipmentSituationDisconnectedInput)
        } else {
          logUtil.error("Can't update cms water survey")
          Json.obj("error" -> 500).toString
        }
      }
      case None => updateEquipment(idContact, user, equipmentSituationDisconnectedInput)
    }
  }

  /**
   * The message must be a (user login, disconnected input) pair. Its contact handling decides
   * which contact id every later step receives.
   */
  def createEquipmentSituationDisconnected(message: JsValue): String = {
    message
      .validate[(String, EquipmentSituationDisconnectedInput)]
      .fold(
        error => {
          logUtil.error("Error validate entry for create equipment situation in disconnected mode : " + error.toString())
          Json.obj("error" -> 400).toString()
        },
        {case (user, equipmentSituationDisconnectedInput) => {

          equipmentSituationDisconnectedInput.isCreateContact match {
            case Some(isCreateContact) => {
              if(isCreateContact){
                // Some(true) creates contactToCreate and uses the id returned by the DAO. .get
                // throws when contactToCreate is absent.
                val (result, id) = contactDao.create(equipmentSituationDisconnectedInput.contactToCreate.get)
                if(result > 0){
                  updateCmsWaterSurvey(id, equipmentSituationDisconnectedInput, user)
                } else {
                  logUtil.error("Can't create contact")
                  Json.obj("error" -> 500).toString
                }
              } else {
                // Some(false) updates contactToUpdate and keeps that contact's own id.
                val res = contactDao.update(equipmentSituationDisconnectedInput.contactToUpdate.get)
                if(res > 0){
                  updateCmsWaterSurvey(equipmentSituationDisconnectedInput.contactToUpdate.get.id, equipmentSituationDisconnectedInput, user)
                } else {
                  logUtil.error("Can't update contact with id: " + equipmentSituationDisconnectedInput.contactToUpdate.get.id)
                  Json.obj("error" -> 500).toString
                }
              }
            }
            // With no flag, no contact is written, but contactToUpdate must still be present
            // because its id feeds the chain.
            case None => updateCmsWaterSurvey(equipmentSituationDisconnectedInput.contactToUpdate.get.id, equipmentSituationDisconnectedInput, user)
          }
        }
        }
      )
  }
}
