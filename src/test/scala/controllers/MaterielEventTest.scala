/*
 * Checks which materiels the lookup reports for a piezometer event. The test seeds one event on
 * piezometer 50, three various materiels and one central with situations on sites, then calls the
 * controller with the event id and a timestamp in epoch milliseconds. It reads the ids back from
 * each list of the JSON answer.
 */
package controllers

import helpers.TestApp
import helpers.TestApp._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._

class MaterielEventTest {
  @Test def materielsPresentAtAPiezometerEvent(): Unit = {
    // Only 101 should match among the various materiels: 102's situation is closed before the
    // event, and 103 sits on site 51, not on piezometer 50.
    sql("delete from mat_divers_situations", "delete from mat_divers", "delete from mat_centrales_situations",
      "delete from mat_centrales", "delete from piezometres_evenements",
      "insert into piezometres_evenements (id, idpiezo, dateevenement) values (301, 50, '2021-06-01')",
      "insert into mat_divers (id) values (101), (102), (103)", "insert into mat_centrales (id) values (111)",
      "insert into mat_divers_situations (iddivers, codesite, typesite, datedebut, datefin) values " +
        "(101, 50, 1, '2021-01-01', null), (102, 50, 1, '2021-01-01', '2021-03-01'), (103, 51, 1, '2021-01-01', null)",
      "insert into mat_centrales_situations (idcentrale, codesite, typesite, datedebut) values (111, 50, 1, '2021-01-01')")
    val date = new DateTime(2021, 6, 1, 12, 0).getMillis
    val answer = json(TestApp.instance[MaterielEventController].getMaterielByPiezometerEvent(Json.obj("id" -> 301, "date" -> date)))
    assertEquals(Seq(101), (answer \ "variousMateriels" \\ "id").map(_.as[Int]))
    assertEquals(Seq(111), (answer \ "centrals" \\ "id").map(_.as[Int]))
  }
}
