/*
 * Checks which materiels are on a station and in a campaign, from situation rows that the @Before
 * method rewrites for each test. Only the most recent situation of a materiel counts, and only on
 * the station type asked for.
 */
import controllers.{MaterielCampaignController, MaterielStationController}
import helpers.TestApp
import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json.{JsValue, Json}

/** A central last placed on piezometer 20, a sensor and a line last on piezometer 10, a SIM on qualitometer 10. */
class MaterielStationCampaignTest {
  /**
   * Every situation table is emptied, including those left unfilled, so rows of other materiel
   * kinds cannot appear in the answers.
   */
  @Before def fill(): Unit = TestApp.sql(
    "delete from mat_centrales", "delete from mat_capteurs", "delete from mat_cartes_sim", "delete from mat_abonnements",
    "delete from mat_centrales_situations", "delete from mat_capteurs_situations", "delete from mat_cartes_sim_situations",
    "delete from mat_abonnements_situations", "delete from campagnes_stations", "delete from mat_equipements_situations",
    "delete from mat_divers_situations", "delete from mat_alimentations_situations", "delete from mat_telecoms_situations",
    "insert into mat_centrales(id, numserie) values (1, 'C1')",
    "insert into mat_centrales_situations(idcentrale, codesite, typesite, datedebut) values " +
      "(1, 10, 1, '2020-01-01'), (1, 20, 1, '2021-01-01')",
    "insert into mat_capteurs(id, numserie) values (2, 'S2')",
    "insert into mat_capteurs_situations(idcapteur, codesite, typesite, datedebut) values " +
      "(2, 20, 1, '2020-01-01'), (2, 10, 1, '2021-01-01')",
    "insert into mat_cartes_sim(id, identifiant) values (3, 'IMEI3')",
    "insert into mat_cartes_sim_situations(idcartesim, codesite, typesite, datedebut) values (3, 10, 3, '2021-01-01')",
    "insert into mat_abonnements(id, numligne) values (4, '0600')",
    "insert into mat_abonnements_situations(idabonnement, codesite, typesite, datedebut) values (4, 10, 1, '2021-01-01')")

  /**
   * Reduces each answer entry to type, id, serial number and station for whole-sequence
   * comparison.
   */
  private def materiels(answer: JsValue): Seq[(String, Int, String, Int)] = answer.as[Seq[JsValue]].map(m =>
    ((m \ "materielType").as[String], (m \ "materielId").as[Int], (m \ "serialNumber").as[String], (m \ "stationId").as[Int]))

  /**
   * The central moved to 20 in 2021 and the SIM row has typesite 3, so only the sensor (moved to
   * 10 in 2021) and the line remain on piezometer 10.
   */
  private val onPiezometer10 = Seq(("SENSOR", 2, "S2", 10), ("SUBSCRIPTION", 4, "0600", 10))

  @Test def materielsByStations(): Unit = {
    val controller = TestApp.instance[MaterielStationController]
    // Station 30 holds nothing, so asking for 10 and 30 yields only station 10's materiels.
    val answer = controller.getMaterielsByPiezometers(Json.obj("user" -> "admin", "piezometerIds" -> Seq(10, 30)))
    assertEquals(onPiezometer10, materiels(TestApp.json(answer)))
    // An empty id list answers an empty JSON array rather than an error.
    assertEquals("[]", controller.getMaterielsByPiezometers(Json.obj("user" -> "admin", "piezometerIds" -> Seq[Int]())))
  }

  @Test def campaignMateriels(): Unit = {
    // Campaign 5 holds station 10 and campaign 6 holds station 20, so the central, last on 20,
    // belongs only to campaign 6.
    TestApp.sql("insert into campagnes_stations values (5, 10), (6, 20)")
    val answer = TestApp.json(TestApp.instance[MaterielCampaignController].getCampaignMateriels(Json.obj("id" -> 5)))
    assertEquals(5, (answer \ "idCampaign").as[Int])
    assertEquals(onPiezometer10, materiels((answer \ "materiels").get))
  }
}
