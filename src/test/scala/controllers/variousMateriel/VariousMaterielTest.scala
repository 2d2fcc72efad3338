/*
 * Exercises VariousMaterielController through its JSON-string answers: listing and reading various
 * materials according to user rights, creating, updating and deleting them with a unique
 * reference, managing their types, and the lists for one exploitation. Before each test, clean
 * empties the tables and seeds users adm (admin flag '1'), hab (PIEZO_ALL right) and contrib (code
 * 7). It also seeds materials 101 to 104, three situations, and equipment 9 holding 102 and 103.
 * Helpers parse each answer: ids for lists and error for the numeric error code.
 */
package controllers.variousMateriel

import helpers.TestApp
import helpers.TestApp._
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.libs.json._

class VariousMaterielTest {
  private val controller = TestApp.instance[VariousMaterielController]

  /**
   * Collects every "id" at any depth and sorts them, so the assertions do not depend on the order
   * of the answer.
   */
  private def ids(answer: String): Seq[Int] = (json(answer) \\ "id").map(_.as[Int]).sorted

  /**
   * Reads the top-level "error" code; as[Int] throws if the answer has none, which fails the test.
   */
  private def error(answer: String): Int = (json(answer) \ "error").as[Int]

  /**
   * 101 is managed by 7 with reference R1 and last sited on a type 2 site. 102 moved from a type 2
   * site in 2020 to a type 1 site in 2021. 102 and 103 belong to equipment 9.
   */
  @Before def clean(): Unit = sql("delete from mat_divers_situations", "delete from mat_equipements_details",
    "delete from mat_divers", "delete from mat_divers_types", "delete from utilisateurs_habilitations",
    "delete from utilisateurs", "insert into utilisateurs values ('adm', '1', null), ('hab', '0', null), ('contrib', null, 7)",
    "insert into utilisateurs_habilitations values ('hab', 'PIEZO_ALL')",
    "insert into mat_divers (id, nom, gestionnaire, reference) values (101, 'a', 7, 'R1'), (102, 'b', null, null), " +
      "(103, 'c', null, null), (104, 'd', null, null)",
    "insert into mat_divers_situations (iddivers, codesite, typesite, datedebut) values (102, 10, 2, '2020-01-01'), " +
      "(102, 11, 1, '2021-01-01'), (101, 12, 2, '2021-01-01')",
    "insert into mat_equipements_details values (9, 'VARIOUS', 102, null), (9, 'VARIOUS', 103, null)")

  @Test def allVariousMaterielsFollowTheRights(): Unit = {
    def all(user: String, withEquipment: Boolean = true) =
      ids(controller.getAllVariousMateriels(Json.obj("user" -> user, "withEquipment" -> withEquipment)))
    // An unknown user gets an empty list rather than an error.
    assertEquals(Nil, all("nobody"))
    assertEquals(Seq(101, 102, 103, 104), all("adm"))
    // Without equipment, 102 and 103 drop out because they appear in mat_equipements_details.
    assertEquals(Seq(101, 104), all("adm", withEquipment = false))
    // 102's last situation is on a piezometer, 103 is in the same equipment
    assertEquals(Seq(102, 103), all("hab"))
    // contrib sees 101 only, because its contributor code 7 matches 101's manager.
    assertEquals(Seq(101), all("contrib"))
  }

  @Test def oneVariousMaterielNeedsTheRight(): Unit = {
    def get(id: Int, user: String) = controller.getVariousMateriel(Json.obj("id" -> id, "user" -> user))
    assertEquals("a", (json(get(101, "adm")) \ "name").as[String])
    assertEquals("a", (json(get(101, "contrib")) \ "name").as[String])
    assertEquals("b", (json(get(102, "hab")) \ "name").as[String])
    // 101 exists, but hab has no right to it, so the answer is 404, the same as for an unknown id.
    assertEquals(404, error(get(101, "hab")))
    assertEquals(404, error(get(999, "adm")))
    // A request without an id is rejected with 400.
    assertEquals(400, error(controller.getVariousMateriel(Json.obj("user" -> "adm"))))
  }

  @Test def createUpdateAndDelete(): Unit = {
    def input(reference: String) = Json.obj("name" -> "n", "reference" -> reference)
    def create(reference: String) = controller.createVariousMateriel(Json.obj("user" -> "u", "variousMateriel" -> input(reference)))
    def update(id: Int, reference: String, user: String = "adm") =
      controller.updateVariousMateriel(Json.obj("id" -> id, "user" -> user, "variousMateriel" -> input(reference)))
    // R1 is already 101's reference, so creating another material with it answers 409.
    assertEquals(409, error(create("R1")))
    val id = (json(create("R2")) \ "id").as[Int]
    // The creating user's login is stored in loginmaj.
    assertEquals(Seq("n R2 u"), column(s"select concat_ws(' ', nom, reference, loginmaj) from mat_divers where id = $id"))
    assertEquals(409, error(update(id, "R1")))
    // 102 belongs to an equipment: its reference is not checked
    assertEquals(1, (json(update(102, "R1")) \ "update").as[Int])
    assertEquals(404, error(update(999, "R3")))
    // as on reading, a user without the right to 101 gets a 404 and 101 is left as it was
    assertEquals(404, error(update(101, "R3", "hab")))
    assertEquals(Seq("a R1"), column("select concat_ws(' ', nom, reference) from mat_divers where id = 101"))
    // Deleting needs only the id, no user.
    assertEquals(1, (json(controller.deleteVariousMateriel(Json.obj("id" -> id))) \ "delete").as[Int])
    assertEquals(Nil, column(s"select id from mat_divers where id = $id"))
  }

  @Test def types(): Unit = {
    def create(name: String) =
      (json(controller.createType(Json.obj("user" -> "u", "materielType" -> Json.obj("name" -> name)))) \ "id").as[Int]
    def update(materielType: JsObject) = controller.updateType(Json.obj("user" -> "v", "materielType" -> materielType))
    def delete(id: Int) = controller.deleteType(Json.obj("id" -> id, "user" -> "v"))
    // The first type is then given to material 101, so it is in use; the second stays unused.
    val (used, free) = (create("pump"), create("other"))
    sql(s"update mat_divers set idtype = $used where id = 101")
    assertEquals(Seq("other", "pump"), (json(controller.getTypes(Json.obj())) \\ "name").map(_.as[String]).sorted)
    // The type id travels as "materielType" inside the updated object.
    assertEquals(1, (json(update(Json.obj("materielType" -> free, "name" -> "x"))) \ "update").as[Int])
    assertEquals("x", (json(controller.getType(Json.obj("id" -> free))) \ "name").as[String])
    assertEquals(404, error(update(Json.obj("materielType" -> 999, "name" -> "y"))))
    // An update whose object has no id answers 500, not 400.
    assertEquals(500, error(update(Json.obj("name" -> "y"))))
    assertEquals(1, (json(delete(free)) \ "delete").as[Int])
    assertEquals(404, error(controller.getType(Json.obj("id" -> free))))
    // A type still in use is not deleted: the answer is 206 and the type only gets an end date,
    // which PostgreSQL prints as 't' below.
    assertEquals(206, error(delete(used)))
    assertEquals(Seq("t"), column(s"select datefin is not null from mat_divers_types where id = $used"))
  }

  @Test def exploitationLists(): Unit = {
    // Types 201 (nature 1) and 202 (nature 2) sort 101 into the pumps and 102 into the counters.
    // 103 moved on from site 5 to site 6 in 2023, so it belongs to none of exploitation 5's lists.
    sql("insert into mat_divers_types (id, nom, nature) values (201, 'p', 1), (202, 'c', 2)",
      "update mat_divers set idtype = 201 where id = 101", "update mat_divers set idtype = 202 where id = 102",
      "insert into mat_divers_situations (iddivers, codesite, typesite, datedebut) values (101, 5, 8, '2022-01-01'), " +
        "(102, 5, 8, '2022-01-01'), (103, 5, 8, '2022-01-01'), (103, 6, 8, '2023-01-01')")
    val exploitation = Json.obj("id" -> 5)
    assertEquals(Seq(101), ids(controller.getExploitationPumps(exploitation)))
    assertEquals(Seq(102), ids(controller.getExploitationCounters(exploitation)))
    assertEquals(Seq(101, 102), ids(controller.getExploitationVariousMats(exploitation)))
    // One last situation per material still on site 5, so 103 is absent.
    assertEquals(Seq(101, 102),
      (json(controller.getExploitationLastSituation(exploitation)) \\ "idVarious").map(_.as[Int]).sorted)
  }
}
