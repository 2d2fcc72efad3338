/*
 * Calls MaterielSettingController's handlers directly with JSON messages against the database,
 * each test first emptying the table it asserts on. The expectations cover ids assigned in
 * creation order, filtering by category, updates mixing existing and new types, stored setting
 * rules and the JSON error for an incomplete message.
 */
import controllers.MaterielSettingController
import helpers.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import play.api.libs.json.Json

class MaterielSettingControllerTest {
  private lazy val controller = TestApp.instance[MaterielSettingController]
  /**
   * Same string as MaterielTypeConstants.MAT_SITUATIONS_STATE, the category of situation states.
   */
  private val state = "MAT_SITUATIONS.CODEETAT"

  /**
   * Collects every label key at any depth of the answer, in document order, so the assertions also
   * check ordering.
   */
  private def labels(answer: String): Seq[String] = (TestApp.json(answer) \\ "label").map(_.as[String])

  @Test def situationStates(): Unit = {
    TestApp.sql("delete from mat_types")
    val create = (label: String) => TestApp.json(controller.createMatType(Json.obj(
      "materielType" -> Json.obj("label" -> label), "field" -> state, "user" -> "admin")))
    // With the table emptied, the first created state is expected to get id 1 and the answer
    // reports one insert.
    assertEquals(Json.obj("update" -> 0, "insert" -> 1, "delete" -> 0, "id" -> 1), create("En stock"))
    assertEquals(2, (create("Posé") \ "id").as[Int])
    // A row of another category, inserted directly with columns category, id and label; getAll
    // must leave it out and list only the states.
    TestApp.sql("insert into mat_types values ('MAT_TYPE', 1, 'Piézomètre')")
    assertEquals(Seq("En stock", "Posé"), labels(controller.getAll(Json.obj())))
    assertEquals(Json.obj("id" -> 2, "category" -> state, "label" -> "Posé"),
      TestApp.json(controller.get(Json.obj("id" -> 2))))
    // An id with no row answers an error object with code 404, not an empty object.
    assertEquals(404, (TestApp.json(controller.get(Json.obj("id" -> 9))) \ "error").as[Int])
  }

  @Test def materielTypes(): Unit = {
    TestApp.sql("delete from mat_types", s"insert into mat_types values ('$state', 1, 'En stock')")
    val types = Json.obj("types" -> Json.arr(Json.obj("label" -> "Centrale"), Json.obj("id" -> 7, "label" -> "Capteur")),
      "user" -> "admin")
    // Two types without an existing row give result 2; the one without an id is expected to get 1,
    // although a state already uses id 1 in its own category.
    assertEquals(Json.obj("result" -> 2), TestApp.json(controller.updateType(types)))
    assertEquals(Seq(1, 7), (TestApp.json(controller.getType(Json.obj())) \\ "id").map(_.as[Int]))
    val existingAndNew = Json.obj("types" -> Json.arr(Json.obj("id" -> 7, "label" -> "Capteur renommé"),
      Json.obj("label" -> "Modem")), "user" -> "admin")
    // One renamed and one new type still count 2, and the listing then keeps the order Centrale,
    // renamed Capteur, Modem.
    assertEquals(Json.obj("result" -> 2), TestApp.json(controller.updateType(existingAndNew)))
    assertEquals(Seq("Centrale", "Capteur renommé", "Modem"), labels(controller.getType(Json.obj())))
    val update = Json.obj("materielType" -> Json.obj("id" -> 7, "category" -> "MAT_TYPE", "label" -> "Sonde"), "user" -> "admin")
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0), TestApp.json(controller.updateMatType(update)))
    // getAllMatType lists every category, with the state first, and shows id 7 relabelled by
    // updateMatType.
    assertEquals(Seq("En stock", "Centrale", "Sonde", "Modem"), labels(controller.getAllMatType(Json.obj())))
  }

  @Test def settingRules(): Unit = {
    TestApp.sql("delete from mat_regles")
    val rules = Json.obj("rules" -> Json.arr(Json.obj("materielType" -> 3, "rule" -> "serial", "value" -> "[0-9]+")),
      "user" -> "admin")
    assertEquals(Json.obj("insert" -> 1), TestApp.json(controller.createAllSettingRule(rules)))
    val read = TestApp.json(controller.getAllSettingRule(Json.obj()))(0)
    // Besides reading the rule back, the user of the message must be stored in the loginmaj
    // column.
    assertEquals(Seq(3, "serial", "[0-9]+", "admin"), Seq((read \ "materielType").as[Int], (read \ "rule").as[String],
      (read \ "value").as[String], TestApp.column("select loginmaj from mat_regles").head))
  }

  @Test def invalidMessageAnswersTheJsonError(): Unit = {
    // The message lacks field and user, so validation fails with 400 and the message names the
    // missing field.
    val answer = TestApp.json(controller.createMatType(Json.obj("materielType" -> Json.obj("label" -> "x"))))
    assertEquals(400, (answer \ "error").as[Int])
    assert((answer \ "message").as[String].contains("field"))
  }
}
