/*
 * Exercises VariousSituationController, which records which site a various material is on and
 * since when: creating one or many situations, reading them by id, by material, by event or by
 * site, updating and deleting them, and listing each material's last situation according to user
 * rights. Answers are JSON strings. The ints helper gathers one integer field at any depth and
 * sorts it. Before each test, clean seeds admin adm, user hab with the HYDRO_ALL right and
 * contributor code 7, and materials 101 to 104, of which 102 is managed by 7.
 */
package controllers.variousMateriel

import helpers.TestApp
import helpers.TestApp._
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.libs.json._

class VariousSituationTest {
  private val controller = TestApp.instance[VariousSituationController]

  private def ints(answer: String, field: String): Seq[Int] = (json(answer) \\ field).map(_.as[Int]).sorted

  @Before def clean(): Unit = sql("delete from mat_divers_situations", "delete from mat_equipements_details",
    "delete from mat_divers", "delete from utilisateurs_habilitations", "delete from utilisateurs",
    "insert into utilisateurs values ('adm', '1', null), ('hab', '0', 7)",
    "insert into utilisateurs_habilitations values ('hab', 'HYDRO_ALL')",
    "insert into mat_divers (id, gestionnaire) values (101, null), (102, 7), (103, null), (104, null)")

  /**
   * Situation dates are epoch milliseconds, and every situation carries event code 3.
   */
  private def situation(various: Int, site: Int, siteType: Int, date: Long) =
    Json.obj("idVarious" -> various, "siteCode" -> site, "siteType" -> siteType, "situationDate" -> date, "eventCode" -> 3)

  @Test def situations(): Unit = {
    // 101's first situation is on site 10 of type 4 at 1000 ms; its second, created next, is on
    // site 11 of type 1 at 2000 ms.
    val id = (json(controller.createVariousSituation(situation(101, 10, 4, 1000L))) \ "id").as[Int]
    val all = Json.arr(situation(101, 11, 1, 2000L), situation(102, 12, 2, 1000L))
    // The bulk creation answers the number of rows inserted.
    assertEquals(2, (json(controller.createAllVariousSituation(all)) \ "insert").as[Int])
    assertEquals(Seq(10, 11), ints(controller.getVariousSituations(Json.obj("idVarious" -> 101)), "siteCode"))
    assertEquals(10, (json(controller.getVariousSituation(Json.obj("idSituation" -> id))) \ "siteCode").as[Int])
    val byEvent = Json.obj("eventId" -> 3, "stationType" -> 4, "stationId" -> 10)
    // Only the first situation matches event 3 on station 10 of type 4.
    assertEquals(Seq(id), ints(controller.getVariousSituationByEvent(byEvent), "id"))
    // 101's last situation is the later one, at 2000 ms on site 11.
    assertEquals(11, (json(controller.getLastVariousSituationByVarious(Json.obj("id" -> 101))) \ "siteCode").as[Int])
    def lastOnSite(code: Int, siteType: Int) =
      ints(controller.getLastVariousSituation(Json.obj("siteCode" -> code, "siteType" -> siteType)), "idVarious")
    assertEquals(Seq(101), lastOnSite(11, 1))
    // Site 10 is no longer 101's last site, so it lists no material.
    assertEquals(Nil, lastOnSite(10, 4))
    def update(situationId: Int) =
      // The update replaces the situation with one on site 13, checked in the table just after.
      json(controller.updateVariousSituation(Json.obj("idSituation" -> situationId, "situation" -> situation(101, 13, 4, 1000L))))
    assertEquals(1, (update(id) \ "update").as[Int])
    assertEquals(Seq("13"), column(s"select codesite from mat_divers_situations where id = $id"))
    // An unknown situation id answers 404 on update, as on reading after the delete.
    assertEquals(404, (update(999) \ "error").as[Int])
    assertEquals(1, (json(controller.deleteVariousSituation(Json.obj("idSituation" -> id))) \ "delete").as[Int])
    assertEquals(404, (json(controller.getVariousSituation(Json.obj("idSituation" -> id))) \ "error").as[Int])
  }

  @Test def lastSituationsFollowTheRights(): Unit = {
    // 101 sits on a type 4 site and the others on type 1 sites; 101 and 103 share equipment 9.
    sql("insert into mat_divers_situations (iddivers, codesite, typesite, datedebut) values (101, 1, 4, '2020-01-01'), " +
      "(102, 2, 1, '2020-01-01'), (103, 3, 1, '2020-01-01'), (104, 4, 1, '2020-01-01')",
      "insert into mat_equipements_details values (9, 'VARIOUS', 101, null), (9, 'VARIOUS', 103, null)")
    def last(user: String) = ints(controller.getAllVariousLastSituation(Json.obj("user" -> user)), "idVarious")
    assertEquals(Nil, last("nobody"))
    assertEquals(Seq(101, 102, 103, 104), last("adm"))
    // 101 by its hydrological site, 102 by the contributor code, 103 in 101's equipment
    assertEquals(Seq(101, 102, 103), last("hab"))
    // A request without a user is rejected with 400, whereas an unknown user gets an empty list.
    assertEquals(400, (json(controller.getAllVariousLastSituation(Json.obj())) \ "error").as[Int])
  }
}
