package controllers.variousMateriel

import javax.inject.Inject

import fr.aquasys.daeau.materiel.domain.Input.VariousSituationInput
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousSituation
import fr.aquasys.daeau.materiel.itf.variousMateriel.VariousSituationDao
import fr.aquasys.daeau.user.itf.{UserDao, UserHabilitationDao}
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.CommonReadUtil._
import utils.MaterielUtils

import scala.collection.mutable.ListBuffer

class VariousSituationController @Inject()(logUtil: LogUtil,variousSituationDao: VariousSituationDao,
                                           userHabilitationDao: UserHabilitationDao, userDao: UserDao) {


  /**
    * Get all various situations for various
    * @param message id various
    * @return JSON array of all situations
    */
  def getVariousSituations(message: JsValue): String = {
    message.validate[Int](VariousSituation.variousRead).fold(
      invalid = {
        // Invalid input is reported through MaterielUtils.getJsonError with the serialised
        // validation errors. No status is given here, so its default applies.
        error => MaterielUtils.getJsonError(logUtil,error.toString)
      },
      valid = {
        idVarious => Json.toJson(variousSituationDao.getVariousSituations(idVarious)).toString
      }
    )
  }

  /**
    * Get various situation
    * @param message id various situation
    * @return JSON various situation
    */
  def getVariousSituation(message: JsValue): String = {
    message.validate[Int](VariousSituation.variousSituationRead).fold(
      invalid = {
        error => MaterielUtils.getJsonError(logUtil,error.toString)
      },
      valid = {
        idVariousSituation =>
          variousSituationDao.getVariousSituation(idVariousSituation) match {
            case Some(variousSituation) => Json.toJson(variousSituation).toString
            // A missing situation is reported as a 404 error object and not as JSON null.
            case _ => MaterielUtils.getJsonError(logUtil, "Various situation not found", 404)
          }
      }
    )
  }

  /**
    * Get various situations by event
    * @param message event id, station type and station id
    * @return JSON array of situations
    */
  def getVariousSituationByEvent(message: JsValue): String = {
    message.validate[(Int, Int, Int)](eventReads).fold(
      invalid = { error => MaterielUtils.getJsonError(logUtil,error.toString) },
      valid = { case (eventId, stationType, stationId) =>
        Json.toJson(variousSituationDao.getSituationsByEvent(eventId, stationType, stationId)).toString}
    )
  }

  /**
    * Get last various situations by station code and station type
    * @param message station code and station type
    * @return JSON array of last various situations
    */
  def getLastVariousSituation(message: JsValue): String = {
    message.validate[(Int, Int)](VariousSituation.variousSituationTypeRead).fold(
      invalid = {
        error => MaterielUtils.getJsonError(logUtil,error.toString)
      },
      valid = {
        case (codeSite, typeSite) => Json.toJson(variousSituationDao.getLastVariousSituation(codeSite, typeSite)).toString
      }
    )
  }

  /**
    * Get last situation of a various
    * @param message id various
    * @return JSON last various situation, or null if none
    */
  def getLastVariousSituationByVarious(message: JsValue): String = {
    message.validate[Int](VariousSituation.variousIdRead).fold(
      invalid = {
        error => MaterielUtils.getJsonError(logUtil,error.toString)
      },
      valid = {
        param => Json.toJson(variousSituationDao.getLastVariousSituation(param)).toString
      }
    )
  }

  /**
    * Get all last various for user. If user is admin get all various otherwise get authorize various for user
    * @param message user login
    * @return JSON array of various situation
    */
  def getAllVariousLastSituation(message: JsValue): String = {
    message.validate[String](userReads).fold(
      invalid = { error =>
        logUtil.error("Error validate entry for get all various situations : " + error.toString)
        // Unlike the other handlers, invalid input here is answered with a bare {"error": 400}
        // object and not through MaterielUtils.getJsonError.
        Json.obj("error" -> 400).toString
      },
      valid = { userLogin =>
        userDao.get(userLogin) match {
          // An unknown login gets an empty JSON array rather than an error, so callers cannot tell
          // it apart from a user with no situations.
          case None =>
            logUtil.info("Error on get all various situations after return error on get user with login : "
              + userLogin)
            Json.toJson(Seq.empty[VariousSituation]).toString
          case Some(userInput) => userInput.isAdmin match {
            // Only an isAdmin value of exactly "1" grants the full list. A missing flag or any
            // other value falls through to the habilitation filtering.
            case Some("1") =>
              logUtil.info("Get all various situations for admin user with login : " + userLogin)
              Json.toJson(variousSituationDao.getAllLastSituation).toString
            case _ =>
              val userHabilitations = userHabilitationDao.getAll(userLogin)

              val typessite: ListBuffer[Int] = ListBuffer()
              // Each habilitation adds its site type at most once: PIEZO_ALL gives 1, PLUVIO_ALL 2
              // and so on up to INSTALLATION_ALL 7. The names must match exactly, so a user
              // holding PIEZO_ALL and HYDRO_ALL gets [1, 4].
              if (userHabilitations.exists(h => h.habilitation.equals("PIEZO_ALL"))) typessite += 1
              if (userHabilitations.exists(h => h.habilitation.equals("PLUVIO_ALL"))) typessite += 2
              if (userHabilitations.exists(h => h.habilitation.equals("QUALITO_ALL"))) typessite += 3
              if (userHabilitations.exists(h => h.habilitation.equals("HYDRO_ALL"))) typessite += 4
              if (userHabilitations.exists(h => h.habilitation.equals("PRODUCTION_ALL"))) typessite += 5
              if (userHabilitations.exists(h => h.habilitation.equals("DISTRIBUTION_ALL"))) typessite += 6
              if (userHabilitations.exists(h => h.habilitation.equals("INSTALLATION_ALL"))) typessite += 7
              // With no matching habilitation, the site-type query is skipped and the user is left
              // with only the situations the contributor query grants.
              val situations = if (typessite.nonEmpty) {
                variousSituationDao.getAllAuthorizeLastSituationBySiteType(typessite)
              } else {
                Seq()
              }
              val situationsAuthorized =
                // A user with no contributor code is queried with -1.0 instead.
                variousSituationDao.getAllAuthorizeLastSituation(userInput.contributorCode
                  .getOrElse(-1.0), userLogin)
              // A situation granted both by site type and by contributor would otherwise appear
              // twice, so equal entries are merged.
              val situationsFound = (situations ++ situationsAuthorized).distinct

              // Situations without an idVarious contribute no id, so they cannot pull in linked
              // situations.
              val situationsFoundIds = situationsFound.flatMap(s => s.idVarious)
              // With no ids, the linked-situation query is skipped and the linked list is left
              // empty.
              val situationsLinkedFound = if (situationsFoundIds.nonEmpty) {
                variousSituationDao.getVariousSituationLinked(situationsFoundIds)
              } else {
                Seq()
              }
              logUtil.info("Get all various for user with login : " + userLogin
                + " with contributor code : " + userInput.contributorCode)

              // Linked situations can repeat ones already found, so the combined list is
              // deduplicated again before it is serialised.
              Json.toJson((situationsFound ++ situationsLinkedFound).distinct).toString
            }
        }
      }
    )
  }

  /**
    * Create a various situation
    * @param message VariousSituationInput to create
    * @return JSON with the number of creation
    */
  def createVariousSituation(message: JsValue): String = {
    message.validate[VariousSituationInput](VariousSituationInput.variousSituationInputFormat).fold(
      invalid = {
        error => MaterielUtils.getJsonError(logUtil,error.toString)
      },
      valid = {
        variousSituationInput =>
          val (id, result) = variousSituationDao.create(variousSituationInput)
          // The DAO returns both the new id and the insert count, and the new id is passed back to
          // the caller.
          Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString
      }
    )
  }

  /**
    * Create all various situation at the same time
    * @param message List of various situation to create
    * @return JSON with the number of creation
    */
  def createAllVariousSituation(message: JsValue): String = {
    message.validate[Seq[VariousSituationInput]](VariousSituationInput.readList).fold(
      invalid = {
        error => MaterielUtils.getJsonError(logUtil,error.toString)
      },
      valid = { list =>
        Json.obj("update" -> 0, "insert" -> variousSituationDao.createAll(list), "delete" -> 0).toString
      }
    )
  }

  /**
    * Update a various situation
    * @param message id and VariousSituationInput to update
    * @return JSON with the number of update
    */
  def updateVariousSituation(message: JsValue): String = {
    message.validate[(Int, VariousSituationInput)](VariousSituation.variousSituationInputRead).fold(
      valid = { variousSituationParam =>
        val (idP, variousSituationP) = variousSituationParam
        // The id is looked up before updating, so a missing situation is answered with 404 rather
        // than a zero update count.
        variousSituationDao.getVariousSituation(idP) match {
          case Some(_) =>
            val variousSituation = VariousSituation.toVariousSituation(idP, variousSituationP)
            val result = variousSituationDao.update(variousSituation)
            logUtil.info("Update situation various : " + Json.toJson(variousSituation).toString())
            Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
          case _ => MaterielUtils.getJsonError(logUtil, "Various situation not found", 404)
        }
      },
      invalid = { error => MaterielUtils.getJsonError(logUtil,error.toString, 400)}
    )

  }

  /**
    * Delete a various situation
    * @param message id various situation to delete
    * @return JSON with the number of delete
    */
  def deleteVariousSituation(message: JsValue): String = {
    message.validate[Int](VariousSituation.variousSituationRead).fold(
      invalid = {
        error => MaterielUtils.getJsonError(logUtil,error.toString)
      },
      valid = {
        id =>
          val result = variousSituationDao.delete(id)
          Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString
      }
    )
  }

}
