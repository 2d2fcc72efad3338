/*
 * Handles JSON requests about various materiels and their types: each public method validates the
 * incoming JsValue with a Reads, calls the injected DAOs and returns the answer as a JSON string.
 * Validation failures become either an {"error": 400} object or whatever
 * MaterielUtils.getJsonError builds. Reads of single materiels and updates first check access
 * through AuthorizationMaterielDao, and creates and updates stamp the current time and login onto
 * the input before writing it. Writes reply with an update/insert/delete count object. The
 * controller keeps no mutable state of its own, so the methods can be called in any order.
 */
package controllers.variousMateriel

import javax.inject.Inject

import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json._
import fr.aquasys.daeau.materiel.domain.Input.VariousMaterielInput
import fr.aquasys.daeau.materiel.domain.output.VariousMaterielWithAssociationOutput
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMaterielType
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMateriel._
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMaterielType._
import fr.aquasys.daeau.materiel.domain.model.MaterielType.{inputRead => _, variousMaterielTypeLabel => _, _}
import fr.aquasys.daeau.user.itf.{UserDao, UserHabilitationDao}
import fr.aquasys.daeau.materiel.itf.variousMateriel.{MaterielVariousMaterielDao, VariousMaterielTypeDao, VariousSituationDao}
import fr.aquasys.daeau.materiel.itf.AuthorizationMaterielDao
import fr.aquasys.utils.MaterielUtils._
import utils.{CommonReadUtil, MaterielUtils}

import scala.collection.mutable.ListBuffer

/**
 * Attached VariousMateriel Controller
 */
class VariousMaterielController @Inject()(
        logUtil: LogUtil,
        materielVariousMaterielDao: MaterielVariousMaterielDao,
        variousMaterielTypeDao: VariousMaterielTypeDao,
        userDao:UserDao,
        userHabilitationDao: UserHabilitationDao,
        authorizationMaterielDao: AuthorizationMaterielDao,
        variousSituationDao: VariousSituationDao){

  /**
   * Workflow for get all variousMateriels wrap in the json input
    *
    * @return Json result with variousMateriels or
   *         Json with error status and message
   */
  def getAllVariousMateriels(message:JsValue) :String = {

    // The Reads yields the login and an optional withEquipment flag; a missing flag is treated as
    // false further down.
    message.validate[(String, Option[Boolean])](CommonReadUtil.getMateriel).fold( invalid = { error =>
      logUtil.error(s"Error validate entry for get all various materiels : $error")
      Json.obj("error" -> 400).toString()
    }, valid = { case (login, withEquipment) =>
      // An unknown login is not an error here: the caller gets an empty JSON array.
      userDao.get(login) match {
        case None =>
          logUtil.info(s"Error on get all various materiel after return error on get user with login : $login")
          Json.toJson(Seq.empty: Seq[VariousMaterielWithAssociationOutput]).toString()
        // Admin status is the string "1" inside isAdmin; admins get the full list, filtered only
        // by withEquipment.
        case Some(userInput) if userInput.isAdmin.contains("1")  =>
          logUtil.info(s"Get all various materiels for admin user with login : $login")
          Json.toJson(materielVariousMaterielDao.getAllVariousMateriels(withEquipment.getOrElse(false))).toString()
        case Some(userInput) =>
          val userHabilitations = userHabilitationDao.getAll(login)
          // Each "*_ALL" habilitation adds one site type number, e.g. PIEZO_ALL plus HYDRO_ALL
          // gives ListBuffer(1, 4); the order of the checks fixes the order of the list.
          val typessite = ListBuffer[Int]()
          if (userHabilitations.exists(_.habilitation == "PIEZO_ALL")) typessite += 1
          if (userHabilitations.exists(_.habilitation == "PLUVIO_ALL")) typessite += 2
          if (userHabilitations.exists(_.habilitation == "QUALITO_ALL")) typessite += 3
          if (userHabilitations.exists(_.habilitation == "HYDRO_ALL")) typessite += 4
          if (userHabilitations.exists(_.habilitation == "PRODUCTION_ALL")) typessite += 5
          if (userHabilitations.exists(_.habilitation == "DISTRIBUTION_ALL")) typessite += 6
          if (userHabilitations.exists(_.habilitation == "INSTALLATION_ALL")) typessite += 7

          // The site type query runs only when at least one *_ALL habilitation was found,
          // otherwise this source contributes nothing.
          val materiels = if (typessite.nonEmpty) {
            materielVariousMaterielDao.getAllVariousMaterielsBySiteType(typessite)
          } else Seq()

          // A user without a contributor code is looked up with -1, so only the login-based part
          // of this query can match.
          val materielsAuthorized = materielVariousMaterielDao.getAllVariousMateriels(userInput.contributorCode.getOrElse(-1), login, withEquipment.getOrElse(false))
          // The same materiel can come back from both queries, so distinct drops the repeats
          // before the ids are collected.
          val materielsFound = (materiels ++ materielsAuthorized).distinct

          val materielsFoundIds = materielsFound.map(_.id)

          // Materiels linked to the found ones are fetched in one call, and only when there is at
          // least one id to ask about.
          val materielsLinkedFound : Seq[VariousMaterielWithAssociationOutput]= if (materielsFoundIds.nonEmpty) {
            materielVariousMaterielDao.getAllVariousMaterielLinked(materielsFoundIds)
          } else Seq()
          logUtil.info(s"Get all various materiels for user with login : $login with contributor code : ${userInput.contributorCode}")
          // Linked materiels may already be among the found ones, hence a second distinct on the
          // merged list.
          Json.toJson((materielsFound ++ materielsLinkedFound).distinct).toString()
      }
    })
  }

  /**
   * Workflow for get variousMateriel wrap in the json input
    *
    * @return Json result with variousMateriel or
   *         Json with error status and message
   */
  def getVariousMateriel(message: JsValue): String = {
    // The Reads gives the materiel id and the login of the requesting user.
    message.validate[(Int, String)](variousMaterielUserRead).fold(
      invalid = { error =>
        logUtil.error(s"Error validate entry for get single various materiel : $error")
        Json.obj(
          "error" -> 400
        ).toString()
      },
      valid = {
        case (id, userLogin) => materielVariousMaterielDao.getVariousMateriel(id) match {
          case Some(various) => {
            // Access is checked against the materiel's administrator and the situation table,
            // joined by the column names passed here.
            if (authorizationMaterielDao.checkMateriel(id, various.administrator, userLogin, "mat_divers_situations", "id", "iddivers")) {
              Json.toJson(various).toString()
            } else {
              // A refusal answers 404, the same code as a missing materiel, so the caller cannot
              // tell the two apart.
              logUtil.error(s"User $userLogin not authorize to access various with id : $id")
              Json.obj(
                "error" -> 404
              ).toString()
            }
          }
          case _ =>
            logUtil.error(s"Can't find various with id : $id")
            Json.obj(
              "error" -> 404
            ).toString()
        }
      }
    )
  }

  /**
   * Workflow for get list of variousMateriel types
    *
    * @return Json with types
   */
  def getTypes(message:JsValue) : String = {
    // The message is not read; every call returns the full list of types.
    Json.toJson(variousMaterielTypeDao.getAllVariousMaterielTypes).toString()
  }

  /**
   * Workflow for get variousMateriel type wrap in the json input
    *
    * @return Json result with type or
   *         Json with error status and message
   */
  def getType(message:JsValue) : String = {
    // Only the type id is read from the message.
    message.validate[Int](materielTypeRead).fold(
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      id => variousMaterielTypeDao.getVariousMaterielType(id) match {
        case Some(result) => Json.toJson(result).toString()
        case _ =>
          MaterielUtils.getJsonError(logUtil, s"Can't find various materiel type with id $id", 404)
      })
  }

  /**
    * Workflow for delete materielType
    *
    * @return Json result with type or
    *         Json with error status and message
    */
  def deleteType(message:JsValue) : String = {
    // The Reads gives the type id and the user who asks for the deletion.
    message.validate[(Int, String)](materielidUserRead).fold(
      error => {
        MaterielUtils.getJsonError(logUtil,error.toString())
      },
      valid = {
        case (id, user) => {
          // delete state
          if (materielVariousMaterielDao.getVariousMaterielsWithType(id).isEmpty) {
            Json.obj("delete" -> variousMaterielTypeDao.deleteVariousMaterielType(id)).toString()
          } else {// delete impossible
            // A type still in use is closed instead, attributed to the user.
            logUtil.info(s"Wanted to delete a used various materiel type. Closing type.")
            //close state
            if (variousMaterielTypeDao.closeType(id, user) > 0) {
              //close worked
              Json.obj("error" -> 206).toString()
            } else {
              //close failed
              MaterielUtils.getJsonError(logUtil, "Unable to close type")
            }
          }
        }
      })
  }

  /**
    * Workflow for update variousMateriel type
    *
    * @return Json result with count of updates or
    *         Json with error status and message
    */
  def updateType(message:JsValue): String = {
    // The Reads gives the user login and the whole type object to store.
    message.validate[(String, VariousMaterielType)](inputRead).fold(
      error => {
        MaterielUtils.getJsonError(logUtil, error.toString())
      },
      {
          // The id lives in the optional materielType field; without it the request cannot name a
          // type and answers 500.
          case (user, materielType) => materielType.materielType match {
            // The type must already exist, otherwise the answer is 404 and nothing is written.
            case Some(id) => variousMaterielTypeDao.getVariousMaterielType(id) match {
              case Some(stateType) =>
                // The count object uses the same update/insert/delete keys as the other writes,
                // with only update filled.
                val resultValues = Json.obj(
                  "update" -> variousMaterielTypeDao.updateVariousMaterielType(materielType, user),
                  "insert" -> 0,
                  "delete" -> 0
                )
                resultValues.toString()
              case _ =>
                MaterielUtils.getJsonError(logUtil, s"Can't find various materie type with id $id", 404)
            }
            case _ =>
              MaterielUtils.getJsonError(logUtil, "Can't read type id", 500)
          }
      })
  }

  /**
    * Workflow for create materieltype
    *
    * @return Json result with new id or
    *         Json with error status and message
    */
  def createType(message:JsValue) : String = {
    message.validate[(String,VariousMaterielType)](inputRead).fold(
      error => {
        MaterielUtils.getJsonError(logUtil,error.toString())
      },
      {
        case (user, materieltype) => {
          // The DAO returns the new id together with the insert count, and both are sent back.
          val (id, result) = variousMaterielTypeDao.createVariousMaterielType(materieltype, user)
          val resultValues = Json.obj(
            "update" -> 0,
            "insert" -> result,
            "delete" -> 0,
            "id" -> id
          )
          resultValues.toString()
        }
      })
  }

  /**
   * Create variousMateriel wrap in the json input.
    *
    * @return Json with new id or
   *         Json with error status and message
   */
  def createVariousMateriel(message: JsValue) : String = {
    // The Reads gives the login of the creator and the materiel input.
    message.validate[(String, VariousMaterielInput)](VariousMaterielInput.variousInputRead).fold(
      invalid = { error =>
        logUtil.error(s"Error validate entry for create various materiel : $error")
        Json.obj(
          "error" -> 400
        ).toString()
      },
      valid = { case (login, various) =>
        // A non-empty reference already known to checkReference for kind 4 stops the creation with
        // 409; an absent or empty reference skips the check.
        if (various.reference.exists(reference => reference != "" && authorizationMaterielDao.checkReference(reference, 4))) {
          Json.obj(
            "error" -> 409
          ).toString()
        } else {
          // The stored row always carries the creation time and the login as its last update,
          // whatever the client sent in those fields.
          val variousMaterielInput: VariousMaterielInput =
            various.copy(updateTime = Some(DateTime.now()), updateUser = Some(login))
          val (id, result) = materielVariousMaterielDao.createVariousMateriel(variousMaterielInput)
          val resultValues = Json.obj(
            "update" -> 0,
            "insert" -> result,
            "delete" -> 0,
            "id" -> id
          )
          resultValues.toString()
        }
      }
    )
  }

  /**
   * Workflow for update variousMateriel wrap in the json input
    *
    * @return Json with number updates or
   *         Json with error status and message
   */
  def updateVariousMateriel(message: JsValue): String = {
    // The Reads gives the materiel id from the message, the login and the new values.
    message.validate[(Int, String, VariousMaterielInput)](variousMaterielInputRead).fold(
      invalid = { error =>
        logUtil.error(s"Error validate entry for update various materiel : $error")
        Json.obj("error" -> 400).toString()
      },
      valid = { case (idP, login, v) => materielVariousMaterielDao.getVariousMateriel(idP) match {
          // This guarded case must stay before the plain Some case, which would otherwise match
          // and skip the authorization check; a refusal answers 404.
          case Some(variousMaterielP) if !authorizationMaterielDao.checkMateriel(idP, variousMaterielP.administrator, login, "mat_divers_situations", "id", "iddivers") =>
            MaterielUtils.getJsonError(logUtil, s"User $login not authorize to update various with id : $idP", 404)
          case Some(variousMaterielP) =>
            // The duplicate-reference check runs only when the materiel is not an equipment of
            // this type label, and it passes idP along with the reference.
            if (!authorizationMaterielDao.isEquipment(variousMaterielTypeLabel, idP)
              && v.reference.exists(reference => reference != "" && authorizationMaterielDao.checkReference(reference, 4, Some(idP)))) {
              Json.obj("error" -> 409).toString()
            } else {
              // As on creation, the update time and user are overwritten with now and the caller's
              // login.
              val variousMaterielInput =
                v.copy(updateTime = Some(DateTime.now()), updateUser = Some(login))
              val result: Int = materielVariousMaterielDao.updateVariousMateriel(idP, variousMaterielInput)
              // The logged value is only the count of updated rows.
              logUtil.info(s"Update various materiel : ${Json.toJson(result).toString()}")
              Json.obj(
                "update" -> result,
                "insert" -> 0,
                "delete" -> 0
              ).toString()
            }
          // An id with no materiel answers 404 through getJsonError.
          case None =>
            MaterielUtils.getJsonError(logUtil, "Various materiel not found", 404)
      }
    })
  }

  /**
   * Delete variousMateriel wrap in the json input
    *
    * @return Json with number deletions or
   *         Json with error status and message
   */
  def deleteVariousMateriel(message : JsValue) : String  = {
    // Only the id is read; the reply holds the number of rows the DAO deleted, which is 0 when
    // none matched.
    message.validate[Int](variousMaterielRead).fold(
      invalid = { error =>
        logUtil.error(s"Error validate entry for delete various materiel : $error")
        Json.obj(
          "error" -> 400
        ).toString()
      },
      valid = { id =>
        val result: Int = materielVariousMaterielDao.deleteVariousMateriel(id)
        val resultValues = Json.obj(
          "update" -> 0,
          "insert" -> 0,
          "delete" -> result
        )
        resultValues.toString()
      }
    )
  }

  /**
   * Workflow for getting a variousMateriel's pumps
    *
    * @return Json pumps from this variousMateriel
   */
  def getExploitationPumps (message: JsValue): String = {
    // The id comes from the shared idReads; the pumps found for it are returned as a JSON array,
    // with no access check.
    message.validate[Int](CommonReadUtil.idReads).fold(
      invalid = { error =>
        logUtil.error(s"Error validate id from json input : $error")
        Json.obj(
          "error" -> 400
        ).toString()
      },
      valid = { id =>
        Json.toJson(materielVariousMaterielDao.getExploitationPumps(id)).toString()
      }
    )
  }

  /**
   * Workflow for getting a variousMateriel's counters
    *
    * @return Json counters from this variousMateriel
   */
  def getExploitationCounters (message: JsValue) : String = {
    // Same pattern as the pumps lookup, this time returning the counters attached to the id.
    message.validate[Int](CommonReadUtil.idReads).fold(
      invalid = { error =>
        logUtil.error(s"Error validate id from json input : $error")
        Json.obj(
          "error" -> 400
        ).toString()
      },
      valid = { id =>
        Json.toJson(materielVariousMaterielDao.getExploitationCounters(id)).toString()
      }
    )
  }

  /**
    * Workflow for get various's delivered materials
    *
    * @return Json delivered materials or
    *         Json with error and message
    */
  def getExploitationVariousMats(message: JsValue): String = {
    // Same validation path; the delivered materials for the id are serialized directly.
    message.validate[Int](CommonReadUtil.idReads).fold(
      invalid = { error => {
        logUtil.error(s"Error validate id from json input : $error")
        Json.obj(
          "error" -> 400
        ).toString()
      }},
      valid = { id =>
        Json.toJson(materielVariousMaterielDao.getExploitationVariousMats(id)).toString()
      }
    )
  }

  /**
    * Workflow for get Various last situation
    *
    * @return Json Various last situation
    */
  def getExploitationLastSituation(message: JsValue):String = {
    // The last situation comes from the situation DAO rather than the materiel DAO.
    message.validate[Int](CommonReadUtil.idReads).fold(
      invalid = { error => {
        logUtil.error(s"Error validate id from json input : $error")
        Json.obj(
          "error" -> 400
        ).toString()
      }}
      , valid = {id =>
        // Json.toJson writes whatever the DAO returns for this id.
        Json.toJson(variousSituationDao.getExploitationLastSituation(id)).toString()
    })
  }
}
