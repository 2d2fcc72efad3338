/*
 * Drives the equipment situation controller and DAO against mat_equipements_situations. It covers
 * create, read, update and delete through the JSON API, 404 and 400 answers, asset-number checks,
 * the closing of open situations, and last situations filtered by user rights. It also covers the
 * disconnected chain, which writes a contact, a survey answer, the equipment, two pictures and a
 * situation. The situations helper reseeds the table and moves the id sequence past the seeded
 * rows, and cleanChain resets every table that chain touches. Controller answers are JSON strings,
 * parsed by TestApp.json.
 */
package controllers.equipment

import java.util.Base64

import fr.aquasys.daeau.materiel.itf.equipment.EquipmentSituationDao
import helpers.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import play.api.libs.json.{JsObject, JsValue, Json}

class EquipmentSituationControllerTest {
  private def controller = TestApp.instance[EquipmentSituationController]

  /**
   * Collects every id field at any depth of the answer, in document order.
   */
  private def ids(answer: String): Seq[Int] = (TestApp.json(answer) \\ "id").map(_.as[Int]).toSeq

  /**
   * Setting the sequence to 100 keeps ids of created situations apart from the literal ids seeded
   * here.
   */
  private def situations(rows: String): Unit = TestApp.sql("delete from mat_equipements_situations",
    s"insert into mat_equipements_situations (id, idequipement, codesite, typesite, codeevenement, datedebut, datefin, jobexecutionid) values $rows",
    "select setval('mat_equipements_situations_id_seq', 100)")

  @Test def situationsAreCreatedReadUpdatedAndDeleted(): Unit = {
    situations("(1, 5, 30, 1, 8, '2020-01-01', '2020-02-01', null), (2, 6, 30, 1, null, '2020-01-01', null, null)")
    // The new situation for equipment 5 goes on site 31, so it only joins the last situations of
    // site 30 once the update moves it there.
    val situation = Json.obj("idEquipment" -> 5, "siteCode" -> 31, "siteType" -> 1, "situationDate" -> 1580601600000L)
    val created = TestApp.json(controller.createEquipmentSituation(situation))
    val id = (created \ "id").as[Int]
    assertEquals(Json.obj("update" -> 0, "insert" -> 1, "delete" -> 0, "id" -> id), created)
    // Equipment 5 now has the seeded row 1 and the new row; only row 1 carries event 8, and the
    // new row is its last situation.
    assertEquals(Seq(1, id), ids(controller.getEquipmentSituations(Json.obj("idEquipment" -> 5))))
    assertEquals(Seq(1), ids(controller.getEquipmentSituationByEvent(Json.obj("eventId" -> 8, "stationType" -> 1, "stationId" -> 30))))
    assertEquals(Seq(id), ids(controller.getLastEquipmentSituationByEquipment(Json.obj("id" -> 5))))
    // Before the update, site 30 lists only row 2; after the update the moved situation is listed
    // first, ahead of row 2.
    assertEquals(Seq(2), ids(controller.getLastEquipmentSituation(Json.obj("siteCode" -> 30, "siteType" -> 1))))

    val update = Json.obj("idSituation" -> id, "situation" -> (situation ++ Json.obj("siteCode" -> 30, "comment" -> "moved")))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0), TestApp.json(controller.updateEquipmentSituation(update)))
    assertEquals(Some("moved"), (TestApp.json(controller.getEquipmentSituation(Json.obj("idSituation" -> id))) \ "comment").asOpt[String])
    assertEquals(Seq(id, 2), ids(controller.getLastEquipmentSituation(Json.obj("siteCode" -> 30, "siteType" -> 1))))
    // Deleting the created row leaves both seeded rows in place.
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1), TestApp.json(controller.deleteEquipmentSituation(Json.obj("idSituation" -> id))))
    assertEquals(Seq("1", "2"), TestApp.column("select id from mat_equipements_situations order by id"))
  }

  @Test def unknownSituationAnswers404AndInvalidMessages400(): Unit = {
    situations("(1, 5, 30, 1, null, null, null, null)")
    val situation = Json.obj("idEquipment" -> 5)
    // Id 99 was never seeded, so get and update answer 404 rather than 400.
    assertEquals(404, (TestApp.json(controller.getEquipmentSituation(Json.obj("idSituation" -> 99))) \ "error").as[Int])
    assertEquals(404, (TestApp.json(controller.updateEquipmentSituation(Json.obj("idSituation" -> 99, "situation" -> situation))) \ "error").as[Int])
    // Each message here is incomplete for its endpoint; each answers 400, and the table still
    // holds only the seeded row.
    for (answer <- Seq(controller.getEquipmentSituation(Json.obj()), controller.createEquipmentSituation(Json.obj("siteCode" -> 1)),
      controller.updateEquipmentSituation(Json.obj("idSituation" -> 1)), controller.getAllEquipmentLastSituation(Json.obj()),
      controller.createEquipmentSituationDisconnected(Json.obj("user" -> "u"))))
      assertEquals(400, (TestApp.json(answer) \ "error").as[Int])
    assertEquals(Seq("1"), TestApp.column("select id from mat_equipements_situations"))
  }

  @Test def assetNumbersAreCheckedAndOpenSituationsClosed(): Unit = {
    // Two equipments share reference IM1. checkNoImmo answers 2 for a serial that matches neither
    // of them, 1 when serial A is one of them, and 1 when the last two arguments are given.
    TestApp.sql("delete from mat_equipements",
      "insert into mat_equipements (id, numserie, reference, idtype) values (1, 'A', 'IM1', 2), (2, 'B', 'IM1', 3), (3, 'C', 'IM2', 2)")
    situations("(1, 5, 1, 1, null, '2020-01-01', null, 4), (2, 5, 1, 1, null, '2020-03-01', null, 4), " +
      "(3, 5, 1, 1, null, '2019-01-01', null, 9), (4, 6, 1, 1, null, '2020-06-01', null, 4)")
    val dao = TestApp.instance[EquipmentSituationDao]
    assertEquals(Some(2), dao.checkNoImmo(Some("IM1"), "Z", None, None))
    assertEquals(Some(1), dao.checkNoImmo(Some("IM1"), "A", None, None))
    assertEquals(Some(1), dao.checkNoImmo(Some("IM1"), "Z", Some(2), Some(2)))
    // Returns 2: row 1 is closed at the start of row 2, and row 3, from job 9, at the start of row
    // 1. Row 2 stays open as the latest, and row 4 belongs to equipment 6.
    assertEquals(2, dao.fillEmptySituation(5, 4))
    assertEquals(Seq("1 2020-03-01 00:00:00", "2", "3 2020-01-01 00:00:00", "4"),
      TestApp.column("select concat_ws(' ', id, datefin) from mat_equipements_situations order by id"))
  }

  @Test def lastSituationsFollowTheUserRights(): Unit = {
    // The admin user, flagged '1', sees the last situation of every equipment, rows 2 and 3. The
    // tech user, with 10 in the third column, sees only equipment 5, whose gestionnaire is 10. An
    // unknown user gets an empty array.
    TestApp.sql("delete from utilisateurs_habilitations", "delete from utilisateurs", "delete from mat_equipements",
      "insert into utilisateurs values ('admin', '1', null), ('tech', '0', 10)",
      "insert into mat_equipements (id, gestionnaire) values (5, 10), (6, 20)")
    situations("(1, 5, 30, 1, null, '2020-01-01', null, null), (2, 5, 31, 1, null, '2020-02-01', null, null), " +
      "(3, 6, 30, 1, null, '2020-01-01', null, null)")
    assertEquals("[]", controller.getAllEquipmentLastSituation(Json.obj("user" -> "nobody")))
    assertEquals(Seq(2, 3), ids(controller.getAllEquipmentLastSituation(Json.obj("user" -> "admin"))))
    assertEquals(Seq(2), ids(controller.getAllEquipmentLastSituation(Json.obj("user" -> "tech"))))
  }

  /**
   * The content is a base64 data URL of the name's bytes, and the location follows the name, so
   * each picture can be told apart by emplacement.
   */
  private def picture(name: String): JsValue = Json.obj("name" -> s"9_$name.png", "equipmentId" -> 9, "location" -> s"9_$name",
    "content" -> ("data:image/png;base64," + Base64.getEncoder.encodeToString(name.getBytes)))

  /**
   * Builds a disconnected message for equipment 9 that changes its reference to R2, answers a
   * survey, adds two pictures and puts the equipment on site 30 of type 7; the contact part
   * chooses creation or update.
   */
  private def disconnected(contact: JsObject): JsValue = contact ++ Json.obj("user" -> "tech", "cmsWaterSurveyAnswer" -> "well",
    "materiels" -> Json.obj("equipment" -> Json.obj("id" -> 9, "reference" -> "R2")),
    "equipmentPictureContrat" -> picture("contract"), "equipmentPictureFileUpload" -> picture("file"),
    "situation" -> Json.obj("idEquipment" -> 9, "siteCode" -> 30, "siteType" -> 7, "idContact" -> 1))

  private def cleanChain(): Unit = {
    // Setting the contacts sequence to 40 makes the next created contact 41, while contact 3 is
    // there to be updated.
    TestApp.sql("delete from contacts", "delete from cms_enquetes_reponses", "delete from mat_equipements",
      "delete from mat_equipements_photos", "delete from mat_equipements_situations",
      "insert into contacts (id, nom) values (3, 'Old')", "select setval('contacts_id_seq', 40)",
      "insert into mat_equipements (id, reference) values (9, 'R1')")
  }

  @Test def disconnectedChainWritesEachStep(): Unit = {
    cleanChain()
    // This survey answer row refers to contact 41, the id the created contact receives; the chain
    // fills in its answer.
    TestApp.sql("insert into cms_enquetes_reponses values (1, 2, 41, null)")
    val answer = TestApp.json(controller.createEquipmentSituationDisconnected(
      disconnected(Json.obj("isCreateContact" -> true, "contactToCreate" -> Json.obj("id" -> 0, "name" -> "Ana")))))
    assertEquals(1, (answer \ "insert").as[Int])
    assertEquals(Seq("41 Ana"), TestApp.column("select concat_ws(' ', id, nom) from contacts where id <> 3"))
    assertEquals(Seq("well"), TestApp.column("select reponse from cms_enquetes_reponses"))
    assertEquals(Seq("R2"), TestApp.column("select reference from mat_equipements"))
    assertEquals(Seq("9_contract", "9_file"), TestApp.column("select emplacement from mat_equipements_photos order by idphoto"))
    // The situation takes the created contact's id, 41, instead of the idContact of 1 sent in the
    // message.
    assertEquals(Seq("9 30 7 41"), TestApp.column("select concat_ws(' ', idequipement, codesite, typesite, idcontact) from mat_equipements_situations"))
  }

  @Test def disconnectedChainStopsAtTheFailingStep(): Unit = {
    cleanChain()
    val answer = controller.createEquipmentSituationDisconnected(
      disconnected(Json.obj("isCreateContact" -> false, "contactToUpdate" -> Json.obj("id" -> 3, "name" -> "New"))))
    // The answer is 500, yet the contact rename is kept while the reference, pictures and
    // situation are unchanged.
    assertEquals(Json.obj("error" -> 500), TestApp.json(answer))
    assertEquals(Seq("New"), TestApp.column("select nom from contacts"))
    assertEquals(Seq("R1"), TestApp.column("select reference from mat_equipements"))
    assertEquals(Seq("0", "0"), TestApp.column("select count(*) from mat_equipements_photos union all select count(*) from mat_equipements_situations"))
  }
}
