/*
 * Exercises equipment pictures through the controller and the installation-assignment DAO. One
 * test creates a picture from a base64 data URL, then checks the stored row and the listings per
 * equipment code and overall. Another runs two DAO inserts on separate connections to check that
 * the second waits for the first commit and gets the next id. The remaining tests check 400
 * answers and which situations count as installation assignments.
 */
package controllers.equipment

import java.io.File
import java.util.Base64

import dao.itf.equipment.assignment.EquipmentInstallationAssignmentDao
import domain.EquipmentPicture
import helpers.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import play.api.libs.json.Json

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.concurrent.{Await, Future}

class EquipmentPicturesControllerTest {

  @Test def picturesAreStoredAndListed(): Unit = {
    TestApp.sql("delete from mat_equipements_photos")
    // Empties the picture directory so files from earlier runs don't show in the listing; the
    // Option covers a missing directory, where listFiles returns null.
    Option(new File(System.getenv("PICTURES_DIRECTORY") + "MATERIEL/EQUIPEMENTS/").listFiles).foreach(_.foreach(_.delete()))
    val controller = TestApp.instance[EquipmentPicturesController]
    // The payload is the three bytes of "png", which is why the listing later reports a size of 3.
    val content = "data:image/png;base64," + Base64.getEncoder.encodeToString("png".getBytes)
    val picture = Json.obj("name" -> "7_front.png", "content" -> content, "equipmentId" -> 7, "location" -> "7_front", "comment" -> "c")
    assertEquals(Json.obj("insert" -> 1), TestApp.json(controller.createEquipmentPictures(picture)))
    assertEquals(Seq("1 7 7_front c"), TestApp.column("select concat_ws(' ', idphoto, idequipement, emplacement, commentaire) from mat_equipements_photos"))

    val pictures = TestApp.json(controller.getEquipmentPictures(Json.obj("code" -> "7")))
    // Each JSON string keeps its quotes in toString, so they are stripped before path, name and
    // size are joined.
    assertEquals("PHOTOS/MATERIEL/EQUIPEMENTS/7_front.png 7_front.png 3",
      Seq("path", "name", "size").map(key => (pictures(0) \ key).get.toString.stripPrefix("\"").stripSuffix("\"")).mkString(" "))
    assertEquals(pictures, TestApp.json(controller.getEquipmentsPictures(Json.obj())))
    assertEquals("[]", controller.getEquipmentPictures(Json.obj("code" -> "8")))
  }

  @Test def aPictureCreatedMeanwhileWaitsForTheFirstIdToBeCommitted(): Unit = {
    TestApp.sql("delete from mat_equipements_photos")
    val dao = TestApp.instance[EquipmentInstallationAssignmentDao]
    val picture = EquipmentPicture(0, 7, "7_side", None)
    // The first insert stays uncommitted while the second runs in a Future on another connection;
    // the pause lets that Future reach the insert before the transaction commits, after which it
    // completes with 2 as first element.
    val other = TestApp.database.withTransaction { implicit c =>
      assertEquals((1, 1), dao.createEquipmentPictureWC(picture))
      val other = Future(dao.createEquipmentPicture(picture))
      Thread.sleep(500)
      other
    }
    assertEquals((2, 1), Await.result(other, 10.seconds))
  }

  @Test def invalidPictureMessagesAnswer400(): Unit = {
    val controller = TestApp.instance[EquipmentPicturesController]
    assertEquals(Json.obj("error" -> 400), TestApp.json(controller.createEquipmentPictures(Json.obj("name" -> "x.png"))))
    assertEquals(Json.obj("error" -> 400), TestApp.json(controller.getEquipmentPictures(Json.obj())))
  }

  @Test def installationAssignmentsAreSituationsOnInstallations(): Unit = {
    TestApp.sql("delete from mat_equipements_situations",
      "insert into mat_equipements_situations (id, idequipement, codesite, typesite) values (1, 5, 30, 7), (2, 6, 30, 7), (3, 5, 30, 1)")
    val dao = TestApp.instance[EquipmentInstallationAssignmentDao]
    // Row 3 has site type 1 instead of 7 and is left out of every lookup, so only rows 1 and 2
    // count as installation assignments.
    assertEquals(Seq(1, 2), dao.getAll.map(_.id))
    assertEquals(Some(1), dao.get(5).map(_.id))
    assertEquals(Seq(1, 2), dao.getInstallationAssignements(30).map(_.id))
    assertEquals(Some(2), dao.getInstallationAssignement(6, 30).map(_.id))
    assertEquals(None, dao.getInstallationAssignement(6, 31))
  }
}
