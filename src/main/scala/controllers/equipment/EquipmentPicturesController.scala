/*
 * Serves equipment pictures as JSON strings. The two getters match picture records from the DAO
 * against image files in the pictures directory, named by an environment variable, and describe
 * each found file as a PictureOutput with a public "PHOTOS/..." path, size and modification time.
 * Creation validates an upload message, stores a picture record, then writes the base64 data url
 * to disk through uploadPublicPicture. Invalid JSON yields an object with an "error" key.
 * getOutputs and getName build outputs whose paths are relative to the upload directory, named by
 * a second environment variable.
 */
package controllers.equipment

import java.io.{File, FileOutputStream}
import java.text.Normalizer
import javax.inject.Inject

import dao.itf.equipment.assignment.EquipmentInstallationAssignmentDao
import domain.EquipmentPicture
import domain.input.FileUpload
import fr.aquasys.daeau.materiel.domain.Input.EquipmentPictureFileUpload
import fr.aquasys.daeau.materiel.domain.Input.EquipmentPictureFileUpload.equipmentPictureFileUploadWrite
import fr.aquasys.daeau.materiel.domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.FileUtil
import play.api.libs.json._
import utils.FolderUtil

import scala.util.{Failure, Success, Try}

/**
  * equipment image controller from restful api
  */
class EquipmentPicturesController @Inject()(implicit logUtil: LogUtil, equipmentDao: EquipmentInstallationAssignmentDao) {
  /**
   * Reads the "code" field as a string; getEquipmentPictures later converts it with toInt.
   */
  val pictureRead: Reads[String] = (JsPath \ "code").read[String]
  val directoryEnv = "UPLOAD_DIRECTORY"

  val dirPicturesEnv = "PICTURES_DIRECTORY"
  val urlPictures = "URL_UTILS"
  /**
   * Each extension is listed in both lower and upper case.
   */
  val allowExtensions = Seq(".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".img", ".IMG", ".jpe", ".JPE", ".bmp", ".BMP", ".tif", ".TIF")

  /**
    * get an equipment picture
    *
    * @param message : id of equipment
    * @return : name of document
    *         path of the document
    */
  def getEquipmentPictures(message: JsValue): String = {
    message.validate[String](pictureRead).fold(
      error => {
        logUtil.error("Error validate Json to get pictures :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      code => {
        // The environment value is concatenated directly, so it must end with a path separator.
        val directory = new File(System.getenv(dirPicturesEnv) + "MATERIEL/EQUIPEMENTS/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
        // A code that is not an integer makes toInt throw, outside the fold's error branch.
        val filesEquipment = equipmentDao.getEquipmentPicturesId(code.toInt)
        val resultOutput: List[PictureOutput] = filesEquipment.map(fileEquipment => {
          // Takes the first file whose name contains the record's location, so location "12" also
          // matches "123.jpg". A record with no match becomes new File(""), which the isFile
          // filter then drops.
          listFiles.find(file => file.getName.contains(fileEquipment.location)).getOrElse(new File(""))
        }).filter(_.isFile).map(fileFound => {
          // The output carries this public path, not the path on disk.
          val path = "PHOTOS/MATERIEL/EQUIPEMENTS/" + fileFound.getName
          PictureOutput(path, fileFound.getName, fileFound.length(), fileFound.lastModified())
        }).toList

        Json.toJson(resultOutput).toString
      }
    )
  }

  /**
    * get the pictures of all equipments
    *
    * @param message : unused
    * @return : name of document
    *         path of the document
    */
  def getEquipmentsPictures(message: JsValue): String = {
    val directory = new File(System.getenv(dirPicturesEnv) + "MATERIEL/EQUIPEMENTS/")
    val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
    // Same matching as getEquipmentPictures, but for the records of every equipment.
    val filesEquipment = equipmentDao.getEquipmentsPictures
    val resultOutput: List[PictureOutput] = filesEquipment.map(fileEquipment => {
      listFiles.find(file => file.getName.contains(fileEquipment.location)).getOrElse(new File(""))
    }).filter(_.isFile).map(fileFound => {
      val path = "PHOTOS/MATERIEL/EQUIPEMENTS/" + fileFound.getName
      PictureOutput(path, fileFound.getName, fileFound.length(), fileFound.lastModified())
    }).toList

    Json.toJson(resultOutput).toString
  }

  /**
    * create picture for an equipment
    *
    * @param message : picture to upload with its equipment id, location and comment
    * @return : result of the upload
    */
  def createEquipmentPictures(message: JsValue): String = {
    message.validate[EquipmentPictureFileUpload](equipmentPictureFileUploadWrite).fold(
      error => {
        logUtil.error("Error validate Json to create picture :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      equipmentPictureFileUpload => {
        val directory = System.getenv(dirPicturesEnv) + "MATERIEL/EQUIPEMENTS/"
        // The parent folder is created before the nested one.
        FileUtil.createDir(System.getenv(dirPicturesEnv) + "MATERIEL")
        FileUtil.createDir(directory)

        val read = FileUpload(equipmentPictureFileUpload.name, equipmentPictureFileUpload.content)
        // The id is passed as 0. The record is stored before the file is written, so a failed
        // write does not remove it.
        val equipmentPicture = EquipmentPicture(0, equipmentPictureFileUpload.equipmentId, equipmentPictureFileUpload.location, equipmentPictureFileUpload.comment)
        equipmentDao.createEquipmentPicture(equipmentPicture)
        uploadPublicPicture(read, directory)
      }
    )
  }

  /**
    * from a sequence of file get a sequence of files output
    *
    * @param list : sequence of filles
    * @param url  : url to get the file
    * @return a sequence of file ouput
    */
  def getOutputs(list: Seq[File], url: String): Seq[PictureOutput] = list.map(file => {
    logUtil.info("File : " + file.getAbsolutePath)

    // Lowercases, decomposes accents and drops non-ASCII characters, e.g. "Été_a.png" becomes
    // "ete_a.png".
    val normalizerName = Normalizer.normalize(file.getName.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
    val name = getName(normalizerName)

    // Strips the upload directory prefix, which requires the file to lie under that directory.
    var listPathEnv = file.getAbsolutePath.substring(System.getenv(directoryEnv).length, file.getAbsolutePath.length)
    // Backslashes become slashes so the remainder can be used in a url.
    listPathEnv = listPathEnv.replaceAll("\\\\", "/")

    // An empty remainder means the file path equals the upload directory, so the file name is
    // appended instead.
    if (listPathEnv.isEmpty)
      PictureOutput(url + file.getName, name, file.length(), file.lastModified())
    else
      PictureOutput(url + listPathEnv, name, file.length(), file.lastModified())
  })

  /**
    * display name of a file: the part after the first "_" or " " of the base name, else the whole name
    */
  def getName(nameFile: String): String = {
    // Example: "12_pump.jpg" gives "pump". "a_b c.png" gives "b c", because underscore is tried
    // before space. "photo.jpg" and "a.b_c.jpg" come back whole, since only the text before the
    // first dot is split.
    val splitName = nameFile.split("\\.")

    if (splitName.length > 1) {
      val splitNameUnderscore = splitName(0).split("_")
      val splitNameSpace = splitName(0).split(" ")
      if (splitNameUnderscore.length > 1)
        splitNameUnderscore(1)
      else if (splitNameSpace.length > 1)
        splitNameSpace(1)
      else
        nameFile
    }
    else
      nameFile
  }

  /**
    * writes a base64 data url into path, after deleting the files whose name starts with fileToDelete
    */
  def uploadPublicPicture(read: FileUpload, path: String, fileToDelete: String = ""): String = {
    // A data url such as "data:image/png;base64,AAAA" splits on commas, and index 1 is the
    // payload.
    val content = read.content.split(',')

    if (content.length < 2) {
      logUtil.error("Error validate Json to get Documents")
      Json.obj("error" -> 400).toString
    } else {
      // The MIME decoder skips characters outside the base64 alphabet, such as line breaks. This
      // runs before the Try, so a decoding exception is not turned into the JSON error.
      val data = java.util.Base64.getMimeDecoder.decode(content(1))

      Try {
        FileUtil.createDir(path)

        val filePath = FileUtil.toPath(path) + read.name
        // Comparing canonical paths rejects names such as "../x.png" that would resolve outside
        // path.
        if (!new File(filePath).getCanonicalFile.toPath.startsWith(new File(path).getCanonicalFile.toPath))
          throw new IllegalArgumentException("Invalid file name : " + read.name)
        logUtil.debug("File path : " + filePath)
        // With the default empty prefix nothing is deleted.
        if (!fileToDelete.isEmpty) {
          val menuPictures = new File(path).listFiles
          menuPictures.filter(_.getName.startsWith(fileToDelete)) match {
            case files => files.foreach(_.delete())
          }
        }

        // An existing file with the same name is overwritten.
        val stream = new FileOutputStream(filePath)
        try stream.write(data) finally stream.close()

        logUtil.debug("File created : " + filePath)
      } match {
        // Success yields {"insert":1}; failure yields the exception message under "error".
        case Success(_) =>
          logUtil.debug("Success after file creation!")
          Json.obj("insert" -> 1).toString
        case Failure(exception) =>
          logUtil.error("Error during file creation : " + exception.getMessage)
          logUtil.printError(exception)
          Json.obj("error" -> exception.getMessage).toString
      }
    }
  }
}
