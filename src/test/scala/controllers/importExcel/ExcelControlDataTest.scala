package controllers.importExcel

import domain.model.importExcel._
import fr.aquasys.daeau.materiel.domain.model.central.{CentralChannel, CentralChannelType, CentralRange, CentralType}
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentType
import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupplyType
import fr.aquasys.daeau.materiel.domain.model.sensor.SensorType
import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomType
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMaterielType
import helpers.TestApp
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test

class ExcelControlDataTest {
  private lazy val checks = TestApp.instance[ExcelControlData]
  private val day = new DateTime(2020, 1, 1, 0, 0)

  private def piezo(code: String, net: Option[String] = None, nat: Option[String] = None) =
    PiezoExcel(2, code, Some(code), Some("P " + code), Some("35238"), net, nat, Some(day), None)
  private def equip(row: Int, serial: String, immo: String, name: String, state: String, power: String, tel: String, mode: String) =
    Equipement(row, serial, Some(immo), Some("Sonde"), Some(name), Some(name), Some(state), Some(power), Some(tel), Some(mode))
  private def mvt(row: Int, typ: String, serial: String, state: String, bssid: Option[String]) =
    MvtEquipement(row, typ, serial, Some(state), bssid, None, None, day, None, None)
  private def mvtTel(row: Int, data: String, operator: String, bssid: Option[String], state: String) =
    MvtTel(row, data, operator, bssid, Some("XX"), Some(state), None, None, None, None)
  private def line(data: String, operator: Option[Int]) =
    SubscriptionInputExcel(Some(data), None, None, None, operator, None, None, None, None, None, None, None)
  private def action(row: Int, code: String, cause: String) = ActionExcel(row, code, Some(code), Some(cause), day, None, None,
    None, None, None, None, None, None, None, None, None, None, None, None, None, None, None, None, None, None, None, None, None,
    None, None, None, None, None, None, None, None, None, None, None, None, None, None)
  private def contact(row: Int, name: String, code: String = "BSS1", typ: String = "Owner", manager: String = "Region",
                      title: String = "M.", city: String = "Rennes") =
    Contact(row, code, code, Some(name), None, None, Some(title), Some(typ), Some(manager), None, None, Some("35000"), Some(city),
      None, Some("a@b.fr"), Some("0102"), None, None, None, None, None, None, None, None)
  private def journal(job: Long) = TestApp.column(s"select niveau || ' ' || message from jobs_journaux where jobexecutionid = $job order by id")
  private def lines(messages: Seq[String]) = messages.map(_.replaceAll(".*at the line (\\d+) .*", "$1"))
  private def id(query: String) = TestApp.column(query).head.toInt

  @Test def crossSheetChecksReportTheBrokenRows(): Unit = {
    val piezos = Seq(piezo("BSS1", Some("R1")))
    val nets = Seq(NetworkExcel(2, "R1", "Net", None, None, None, None))
    val lex = Seq(EquipmentType(Some("Centrale"), None, Some(-1)), EquipmentType(Some("Modem"), None, Some(0)))
    assertEquals(Seq("4"), lines(checks.checkAcces(piezos, Seq(Acces(3, "BSS1", None, "a", None), Acces(4, "XX", None, "a", None)))))
    assertEquals(Seq("5"), lines(checks.checkEvt(piezos, Seq(EvtExcel(5, "XX", None, day, None)))))
    assertEquals(Seq("2"), lines(checks.checkPiezo(piezos :+ piezo("BSS2", Some("R9")), nets)))
    assertEquals(Seq("2"), lines(checks.checkPiezoNetWorkNat(Seq(piezo("BSS2", None, Some("R1-NAT")), piezo("BSS3", None, Some("ZZ"))), nets).map(_.dropRight(7))))
    val equips = Seq(equip(6, "S1", "I1", "A", "s", "p", "t", "m"))
    assertEquals(Seq("6"), lines(checks.checkEquip(equips, lex)))
    assertEquals(Seq("7"), lines(checks.checkMvtEquip(Seq(mvt(7, "Sonde", "S1", "Stock", None), mvt(8, "Centrale", "S1", "Stock", None)), lex)))
    assertEquals(Seq("9"), lines(checks.checkMvtEquipSerialNumber(Seq(mvt(9, "Sonde", "S9", "Stock", None)), equips)))
    assertEquals(Seq("in the sheet MVT_EQUIPEMENT, at the line 2  , this bss_id is not in the sheet POINTS_EAU X",
      "in the sheet MVT_EQUIPEMENT, at the line 3  , the bss_id is null "), checks.checkMvtEquipPiezoExcel(Seq(mvt(1, "", "", "Sur site",
      Some("BSS1")), mvt(2, "", "", "Sur site", Some("X")), mvt(3, "", "", "Sur site", None), mvt(4, "", "", "Stock", None)), piezos))
    assertEquals(Seq("3"), lines(checks.checkMvtSubscriptionExcel(Seq(mvtTel(2, "06", "O", None, ""), mvtTel(3, "06", "O", Some("B"), "")), piezos)))
    assertEquals(Seq("3"), lines(checks.checkLigneMvtSubscriptionExcel(Seq(mvtTel(2, "06", "O", None, ""), mvtTel(3, "07", "O", None, "")), Seq(line("0611", None)))))
    assertEquals(Seq("3"), lines(checks.checkActionExcel(Seq(action(2, "BSS1", ""), action(3, "XX", "")), piezos)))
    assertEquals(Seq("3"), lines(checks.checkContact(piezos, Seq(contact(2, "A"), contact(3, "B", "XX")))))
    assertEquals(1, checks.checkParam(Seq(CentralRange(Some(-1)), CentralRange(Some(0)), CentralRange(None)), "u", 1).size)
    assertEquals(Seq("in the sheet LEX-EQUIPEMENT, this 'Type Télétransmission' is unknown in BDD : Some(Centrale)"), checks.checkLexEquip(lex, "u", 1))
  }

  @Test def databaseChecksReportWhatTheDatabaseLacks(): Unit = {
    TestApp.sql("delete from intervenants", "delete from codes_sandre", "delete from mat_alimentations_types", "delete from communes",
      "delete from mat_equipements", "delete from jobs_journaux", "delete from mat_types where categorie like 'MAT_%'",
      "insert into intervenants(nom) values ('Acme'), ('Orange')", "insert into mat_equipements(numserie, reference) values ('S0', 'I1')",
      "insert into mat_types values ('MAT_SITUATIONS.CODEETAT', 1, 'Stock'), ('MAT_TELECOM.TYPE', 1, 'GSM'), ('MAT_ABONNEMENT.TYPE', 1, 'Data')",
      "insert into codes_sandre(champ, code, nom) values ('EVENEMENTS', 1, 'Visite'), ('LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT', 1, 'Owner')",
      "insert into mat_alimentations_types(nom) values ('Pile')", "insert into communes values ('35238', 'Rennes', '35000')")
    val equips = Seq(equip(2, "S1", "I2", "Acme", "Stock", "Pile", "GSM", "Data"), equip(3, "S2", "I3", "Nobody", "Lost", "Sun", "Radio", "Fax"))
    assertEquals(Seq("4", "5", "6"), lines(checks.checkSerialNumber(equips ++ Seq(equip(4, "S3", "I1", "", "", "", "", ""),
      equip(5, "S4", "I4", "", "", "", "", ""), equip(6, "S5", "I4", "", "", "", "", "")))))
    Seq(checks.checkEquipBdd _, checks.checkEquipFournisseur _, checks.checkEquipSituation _, checks.checkEquipTypePowerSupply2 _,
      checks.checkEquipTypeTelecom2 _, checks.checkEquipTypeModem _).foreach(check => assertEquals(Seq("3"), lines(check(equips, Nil))))
    assertEquals(Seq("3"), lines(checks.checkMvtEquipSituation(Seq(mvt(2, "", "", "Stock", None), mvt(3, "", "", "Lost", None)))))
    val subs = Seq(SubscriptionExcel(2, "Orange", None, Some("Stock")), SubscriptionExcel(3, "Free", None, Some("Lost")))
    assertEquals(Seq("3"), lines(checks.checkSubscriptionExcelBdd(subs)))
    assertEquals(Seq("3"), lines(checks.checkSubscriptionExcelSituation(subs)))
    val mvts = Seq(mvtTel(2, "06", "Orange", None, "Stock"), mvtTel(3, "06", "Free", None, "Lost"))
    assertEquals(Seq("3"), lines(checks.checkOperateurMvtSubscriptionExcel(mvts, Seq(line("06", Some(id("select id from intervenants where nom = 'Orange'")))))))
    assertEquals(Seq("3"), lines(checks.checkMvtSubscriptionExcelSituation(mvts, subs)))
    assertEquals(Seq("3"), lines(checks.checkActionExcelCodeSandre(Seq(action(2, "B", "Visite"), action(3, "B", "Crash")))))
    assertEquals(Seq("3"), lines(checks.checkTypeContact(Seq(contact(2, "A"), contact(3, "B", typ = "Boss")))))
    assertEquals(Seq("3", "4"), lines(checks.checkGestionnaire(Seq(contact(2, "A", manager = "Acme"),
      contact(3, "B", manager = "Acme", title = "Monsieur"), contact(4, "C", manager = "Nobody")))))
    assertEquals(Nil, checks.checkCommune(Seq(contact(2, "A"), contact(3, "B", city = "Atlantis")), 2, "u"))
    assertEquals(Seq("WARNING on line 3, City Some(Atlantis) doesn't exist on BDD on contact : Some(B)"), journal(2))
  }

  @Test def checksCreateWhatIsMissing(): Unit = {
    TestApp.sql("delete from codes_sandre", "delete from reseaux", "delete from piezometres", "delete from stations_reseaux",
      "delete from mat_cartes_sim_types", "delete from intervenants", "delete from contacts", "delete from jobs_journaux",
      "insert into intervenants(nom) values ('Region')")
    val region = TestApp.column("select id from intervenants").head
    assertEquals(Seq("2"), lines(checks.checkAccesBdd(Nil, Seq(Acces(2, "B", None, "Clef", None), Acces(3, "B", None, "Clef", None)), "u", 3)))
    assertEquals(Seq("ACCESSIBILITES.TYPE_CONDITION 1 Clef u"), TestApp.column("select concat_ws(' ', champ, code, nom, auteur) from codes_sandre"))

    val nets = Seq(NetworkExcel(2, "R1", "Net", None, None, None, Some("Region")), NetworkExcel(3, "RN", "Nat", None, None, None, Some("X")))
    assertEquals(Nil, checks.checkNetWork(nets, "u", 3))
    assertEquals(Nil, checks.checkNetWork(Seq(nets.head.copy(name = "Net 2")), "u", 3))
    assertEquals(Seq(s"R1 Net 2 $region", "RN Nat"), TestApp.column("select concat_ws(' ', codesandre, nom, administrateur) from reseaux order by code"))

    val links = "select string_agg(r.codesandre || ' ' || l.datedebut, ', ' order by r.codesandre) from stations_reseaux l join reseaux r on r.code = l.idreseau"
    assertEquals(Nil, checks.checkPiezoBdd(Seq(piezo("BSS1", Some("R1"), Some("RN"))), nets, "u", 3))
    assertEquals(Seq("R1 2020-01-01 00:00:00, RN 2020-01-01 00:00:00"), TestApp.column(links))
    assertEquals(Nil, checks.checkPiezoBdd(Seq(piezo("BSS1", Some("R1"), Some("RN")).copy(datedeb = Some(day.plusYears(1)))), nets, "u", 3))
    assertEquals(Seq("BSS1 P BSS1 35238 u"), TestApp.column("select concat_ws(' ', code, nom, codecommune, loginmaj) from piezometres"))
    assertEquals(Seq("R1 2021-01-01 00:00:00, RN 2021-01-01 00:00:00"), TestApp.column(links))

    val sims = Seq(SubscriptionExcel(2, "Orange", Some("Nano"), None))
    assertEquals(Seq("2"), lines(checks.checkSubscriptionExcelSim(sims, "u", 3)))
    assertEquals(Nil, checks.checkSubscriptionExcelSim(sims, "u", 3))
    assertEquals(Seq("Nano Orange"), TestApp.column("select t.nom || ' ' || i.nom from mat_cartes_sim_types t join intervenants i on i.id = t.fournisseur"))

    assertEquals(Seq("This contributor as been add in bdd : Some(Dupont)"), checks.checkContactBdd(Nil, Seq(contact(2, "Dupont"), contact(3, " ")), "u", 3))
    assertEquals(Seq(s"Dupont Rennes $region"), TestApp.column("select concat_ws(' ', nom, ville, gestionnaire) from intervenants where email is not null"))
    assertEquals(Seq("Dupont 35000 0102 a@b.fr"), TestApp.column("select concat_ws(' ', nom, codepostal, telephone, email) from contacts"))
  }

  @Test def aNameWithAnApostropheIsFoundOnTheSecondImport(): Unit = {
    TestApp.sql("delete from intervenants", "delete from contacts", "insert into intervenants(nom) values ('Region')")
    assertEquals(1, checks.checkContactBdd(Nil, Seq(contact(2, "L'Isle")), "u", 4).size)
    assertEquals(Nil, checks.checkContactBdd(Nil, Seq(contact(2, "L'Isle")), "u", 4))
    assertEquals(Seq("1"), TestApp.column("select count(*) from contacts where nom = 'L''Isle'"))
  }

  @Test def lookupsFindOrCreateTypesAndMateriels(): Unit = {
    TestApp.sql(Seq("alimentations", "capteurs", "centrales", "telecoms").map(k => s"delete from mat_${k}_types") ++ Seq("delete from mat_divers_types",
      "delete from mat_centrales_voies_types", "delete from mat_centrales_voies", "delete from intervenants", "delete from jobs_journaux",
      "delete from mat_capteurs", "delete from mat_types where categorie = 'MAT_TELECOM.TYPE'",
      "insert into mat_types values ('MAT_TELECOM.TYPE', 4, 'GSM')", "insert into mat_capteurs(numserie, idfournisseur) values ('C1', 5)"): _*)
    assertEquals(None, checks.checkAndFindTypePowerSupply("Pile", 5, 1, "u"))
    val pile = checks.checkAndFindTypePowerSupply(PowerSupplyType(Some("Pile"), Some(5)), 5, 1, "u")
    assertEquals(Seq(pile, pile, pile.get), Seq(checks.checkAndFindTypePowerSupply(PowerSupplyType(Some("Pile"), None), 5, 1, "u"),
      checks.checkAndFindTypePowerSupply("Pile", 5, 1, "u"), checks.checkAndFindTypePowerSupply3(PowerSupplyType(Some("Pile"), None), 5, 1, "u")))
    assertEquals(None, checks.checkAndFindTypeSensor("Sonde", Some(5), 5, 1, "u"))
    val sonde = checks.checkAndFindTypeSensor(SensorType(Some("Sonde"), Some(5)), 5, 1, "u")
    assertEquals(Seq(sonde, None, sonde), Seq(Some(5), Some(6), None).map(p => checks.checkAndFindTypeSensor("Sonde", p, 5, 1, "u")))
    assertEquals(None, checks.checkAndFindTypeCentral("Cr", Some(5), 5, 1, "u"))
    val central = checks.checkAndFindTypeCentral(CentralType(Some("Cr"), Some(5)), 5, 1, "u")
    assertEquals(Seq(central, None), Seq(Some(5), Some(6)).map(p => checks.checkAndFindTypeCentral("Cr", p, 5, 1, "u")))
    assertEquals(None, checks.checkAndFindTypeModem("M1", Some(5), 5, 1, "u"))
    val modem = checks.checkAndFindModemType(TelecomType(Some("M1"), Some(5)), 5, 1, "u")
    assertEquals(Some(modem), checks.checkAndFindTypeModem("M1", Some(5), 5, 1, "u"))
    assertEquals(None, checks.checkAndFindTypeVarious("V1", Some(5), 5, 1, "u"))
    val various = checks.checkAndFindTypeVarious(VariousMaterielType(None, Some("V1"), Some(5), None, None, None), 5, 1, "u")
    assertEquals(various, checks.checkAndFindTypeVarious("V1", Some(5), 5, 1, "u"))
    assertEquals(Seq("1", "1", "1", "1", "1"), TestApp.column(Seq("alimentations", "capteurs", "centrales", "telecoms", "divers")
      .map(k => s"select count(*) from mat_${k}_types").mkString(" union all ")))
    assertEquals(10, journal(5).size)

    val channelType = CentralChannelType(Some("V1"), 3)
    assertEquals(checks.checkAndFindCentralChannelType(channelType, 6, 1, "u"), checks.checkAndFindCentralChannelType(channelType, 6, 1, "u"))
    val channel = CentralChannel(7, Some(7), Some("Voie 1"), None, None, None, None, None, None, None)
    assertEquals(checks.checkAndFindCentralChannel(channel, 6, 1, "u"), checks.checkAndFindCentralChannel(channel, 6, 1, "u"))
    assertEquals(checks.checkContributor("Acme", 6, 1, "u", "S"), checks.checkContributor("Acme", 6, 1, "u", "S"))
    assertEquals(Seq(0, 4, -1), Seq("", "GSM", "Radio").map(checks.checkAndFindTypeAbonnement(_, 6, 1)))
    assertEquals(Seq(Some(id("select id from mat_capteurs")), None), Seq("C1", "C2").map(checks.checkAndFindSensor(_, Some(5), 6, 1, "u")))
    assertEquals(Seq(None, None, None, None), Seq(checks.checkAndFindCentral("X", Some(5), 6, 1, "u"), checks.checkAndFindModem("X", Some(5), 6, 1, "u"),
      checks.checkAndFindPowerSupply("X", 6, 1, "u"), checks.checkAndFindVarious("X", Some(5), 6, 1, "u")))
    checks.handleError(new Exception("boom"), 6)
    assertEquals(Seq("INFO  this 'mat_centrales_voie_types ' Some(V1) has been add in BDD",
      "INFO  this 'mat_centrales_voie_types ' Voie 1 has been add in BDD", "INFO  In bdd insert contributor  : Acme",
      "ERROR in the sheet LEX-EQUIPEMENT, at the line 1  , this 'Mode Télétransmission' is unknown in BDD MAT_TYPES : Radio",
      "WARNING", "WARNING", "WARNING", "WARNING", "ERROR boom"), journal(6).map(l => if (l.contains("sheet EQUIPEMENT")) l.split(" ")(0) else l))
  }
}
