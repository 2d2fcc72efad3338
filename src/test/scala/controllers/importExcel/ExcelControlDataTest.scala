/*
 * Unit-checks the ExcelControlData validations used when importing water-point workbooks. The
 * helpers build sheet rows that carry row numbers, and most checks answer messages naming the
 * broken line, which the at helper reduces to those numbers. Cross-sheet checks compare sheets
 * with each other in memory, and database checks compare rows against seeded reference tables.
 * Other checks insert what is missing and must find it on a second call. The find-or-create
 * lookups add types, channels and contributors, and log to jobs_journaux under the job id they are
 * given.
 */
package controllers.importExcel

import domain.model.importExcel._
import fr.aquasys.daeau.materiel.domain.model.central.{CentralChannel, CentralChannelType, CentralRange, CentralType}
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentType
import fr.aquasys.daeau.materiel.domain.model.powerSupply.PowerSupplyType
import fr.aquasys.daeau.materiel.domain.model.sensor.SensorType
import fr.aquasys.daeau.materiel.domain.model.telecom.TelecomType
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.VariousMaterielType
import helpers.TestApp
import helpers.TestApp.{column, sql}
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test

class ExcelControlDataTest {
  /**
   * Looked up from the application on first use.
   */
  private lazy val c = TestApp.instance[ExcelControlData]
  private val day = new DateTime(2020, 1, 1, 0, 0)
  private val p5 = Some(5)

  private def piezo(code: String, net: Option[String] = None, nat: Option[String] = None) =
    // Every water point has row 2, the same name, type, city code and start date; only the code
    // and the two network codes vary.
    PiezoExcel(2, code, Some(code), Some("P"), Some("35238"), net, nat, Some(day), None)
  private def equip(row: Int, immo: String, name: String = "", state: String = "", power: String = "", tel: String = "", mode: String = "") =
    // The serial number is S plus the row, so equip(6, ...) has serial S6, which the movement rows
    // below refer to.
    Equipement(row, "S" + row, Some(immo), Some("Sonde"), Some(name), Some(name), Some(state), Some(power), Some(tel), Some(mode))
  private def mvt(row: Int, typ: String, serial: String, state: String, bssid: Option[String] = None) =
    // The state becomes the movement's situation, so even an empty state still counts as a
    // situation, unlike a copy with situation = None.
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
  /**
   * Lists the level and message of one job's log lines, in insertion order.
   */
  private def journal(job: Long) = column(s"select niveau || ' ' || message from jobs_journaux where jobexecutionid = $job order by id")
  /** Asserts the line numbers that the messages name. */
  private def at(rows: String*)(messages: Seq[String]): Unit = assertEquals(rows, messages.map(_.replaceAll(".*at the line (\\d+) .*", "$1")))

  @Test def crossSheetChecksReportTheBrokenRows(): Unit = {
    val piezos = Seq(piezo("BSS1", Some("R1")))
    val nets = Seq(NetworkExcel(2, "R1", "Net", None, None, None, None))
    val lex = Seq(EquipmentType(Some("Centrale"), None, Some(-1)), EquipmentType(Some("Modem"), None, Some(0)))
    // Row 4 names water point XX, which is absent from the piezometer sheet. A message that lacks
    // "at the line N " keeps its whole text in at, so it fails the comparison instead of being
    // dropped.
    at("4")(c.checkAcces(piezos, Seq(Acces(3, "BSS1", None, "a", None), Acces(4, "XX", None, "a", None))))
    at("5")(c.checkEvt(piezos, Seq(EvtExcel(5, "XX", None, day, None))))
    // BSS2 uses network R9, which the network sheet lacks; both water points carry row 2, so the
    // message names 2.
    at("2")(c.checkPiezo(piezos :+ piezo("BSS2", Some("R9")), nets))
    // Both rows carry 2, so this only shows that exactly one of the two national network codes is
    // reported.
    at("2")(c.checkPiezoNetWorkNat(Seq(piezo("BSS2", None, Some("R1-NAT")), piezo("BSS3", None, Some("ZZ"))), nets))
    // Type Sonde is not among the LEX types, so row 6 is reported.
    at("6")(c.checkEquip(Seq(equip(6, "I")), lex))
    // Row 7's type Sonde is missing from the LEX list, while row 8's Centrale is in it.
    at("7")(c.checkMvtEquip(Seq(mvt(7, "Sonde", "S6", ""), mvt(8, "Centrale", "S6", "")), lex))
    // Row 9 names serial S9, which no equipment row has; S6 matches equip(6).
    at("9")(c.checkMvtEquipSerialNumber(Seq(mvt(9, "", "S9", ""), mvt(10, "", "S6", "")), Seq(equip(6, "I"))))
    // a movement without situation and a water point without piezometer code are passed over
    at("2", "3")(c.checkMvtEquipPiezoExcel(Seq(mvt(1, "", "", "Sur site", Some("BSS1")), mvt(2, "", "", "Sur site", Some("X")),
      mvt(3, "", "", "Sur site"), mvt(4, "", "", "Stock"), mvt(5, "", "", "").copy(situation = None)),
      piezo("B-0").copy(codePiezo = None) +: piezos))
    // Row 3's bss id B matches no water point; row 2 has none and passes.
    at("3")(c.checkMvtSubscriptionExcel(Seq(mvtTel(2, "06", "O", None, ""), mvtTel(3, "06", "O", Some("B"), "")), piezos))
    at("3")(c.checkLigneMvtSubscriptionExcel(Seq(mvtTel(2, "06", "O", None, ""), mvtTel(3, "07", "O", None, "")), Seq(line("0611", None))))
    // Row 3 names water point XX; row 2's BSS1 is on the sheet.
    at("3")(c.checkActionExcel(Seq(action(2, "BSS1", ""), action(3, "XX", "")), piezos))
    // a bss_id found inside a piezometer code passes, and a water point without one is skipped
    assertEquals(Nil, c.checkActionExcel(Seq(action(4, "OLD", "").copy(bssid = Some("P-2"))),
      Seq(piezo("B-1").copy(codePiezo = None), piezo("B-2").copy(codePiezo = Some("P-2")))))
    // Row 3's contact is tied to water point XX.
    at("3")(c.checkContact(piezos, Seq(contact(2, "A"), contact(3, "B", "XX"))))
    // The two ranges together give a single message.
    assertEquals(1, c.checkParam(Seq(CentralRange(9, Some(-1)), CentralRange(9, Some(0))), "u", 1).size)
    // Centrale, whose third field is -1, is reported as unknown; Modem, with 0, is not.
    assertEquals(Seq("in the sheet LEX-EQUIPEMENT, this 'Type Télétransmission' is unknown in BDD : Some(Centrale)"), c.checkLexEquip(lex, "u", 1))
  }

  @Test def databaseChecksReportWhatTheDatabaseLacks(): Unit = {
    // Seeds one value per reference table, so each check below can pass row 2 and fail row 3.
    sql("delete from intervenants", "delete from codes_sandre", "delete from mat_alimentations_types", "delete from communes",
      "delete from mat_equipements", "delete from jobs_journaux", "delete from mat_types where categorie like 'MAT_%'",
      "insert into intervenants(nom) values ('Acme'), ('Orange')", "insert into mat_equipements(numserie, reference) values ('S0', 'I1')",
      "insert into mat_types values ('MAT_SITUATIONS.CODEETAT', 1, 'Stock'), ('MAT_TELECOM.TYPE', 1, 'GSM'), ('MAT_ABONNEMENT.TYPE', 1, 'Data')",
      "insert into codes_sandre(champ, code, nom) values ('EVENEMENTS', 1, 'Visite'), ('LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT', 1, 'Owner')",
      "insert into mat_alimentations_types(nom) values ('Pile')", "insert into communes values ('35238', 'Rennes', '35000')")
    // Row 2 uses only values seeded above; row 3 has a supplier, state, power supply, telecom type
    // and mode that none of the seeded tables hold.
    val equips = Seq(equip(2, "I2", "Acme", "Stock", "Pile", "GSM", "Data"), equip(3, "I3", "Nobody", "Lost", "Sun", "Radio", "Fax"))
    // Row 4's asset number I1 is already in mat_equipements, rows 5 and 6 both carry I4, and row 6
    // also lacks a type.
    at("4", "5", "6")(c.checkSerialNumber(equips ++ Seq(equip(4, "I1"), equip(5, "I4"), equip(6, "I4").copy(typ = None))))
    // Each of the six checks gets the equipment rows and an empty second list, and reports only
    // row 3.
    Seq(c.checkEquipBdd _, c.checkEquipFournisseur _, c.checkEquipSituation _, c.checkEquipTypePowerSupply2 _,
      c.checkEquipTypeTelecom2 _, c.checkEquipTypeModem _).foreach(check => at("3")(check(equips, Nil)))
    at("3")(c.checkMvtEquipSituation(Seq(mvt(2, "", "", "Stock"), mvt(3, "", "", "Lost"))))
    val subs = Seq(SubscriptionExcel(2, "Orange", None, Some("Stock")), SubscriptionExcel(3, "Free", None, Some("Lost")))
    at("3")(c.checkSubscriptionExcelBdd(subs))
    at("3")(c.checkSubscriptionExcelSituation(subs))
    val mvts = Seq(mvtTel(2, "06", "Orange", None, "Stock"), mvtTel(3, "06", "Free", None, "Lost"))
    // The line's operator is given as the seeded contributor's id, so only row 3's operator is
    // missing.
    at("3")(c.checkOperateurMvtSubscriptionExcel(mvts, Seq(line("06", Some(column("select id from intervenants where nom = 'Orange'").head.toInt)))))
    at("3")(c.checkMvtSubscriptionExcelSituation(mvts, subs))
    at("3")(c.checkActionExcelCodeSandre(Seq(action(2, "B", "Visite"), action(3, "B", "Crash"))))
    at("3")(c.checkTypeContact(Seq(contact(2, "A"), contact(3, "B", typ = "Boss"))))
    // Row 3 has the same manager as row 2 and is still reported, so its title is what fails; row
    // 4's manager is unknown.
    at("3", "4")(c.checkGestionnaire(Seq(contact(2, "A", manager = "Acme"), contact(3, "B", manager = "Acme", title = "Monsieur"),
      contact(4, "C", manager = "Nobody"))))
    // checkCommune answers no message; the unknown city goes to job 2's log as a warning.
    assertEquals(Nil, c.checkCommune(Seq(contact(2, "A"), contact(3, "B", city = "Atlantis")), 2, "u"))
    assertEquals(Seq("WARNING on line 3, City Some(Atlantis) doesn't exist on BDD on contact : Some(B)"), journal(2))
  }

  @Test def checksCreateWhatIsMissing(): Unit = {
    // Region is the only contributor, so administrators and managers named Region resolve to its
    // id.
    sql("delete from codes_sandre", "delete from reseaux", "delete from piezometres", "delete from stations_reseaux",
      "delete from mat_cartes_sim_types", "delete from intervenants", "delete from contacts", "insert into intervenants(nom) values ('Region')")
    val region = column("select id from intervenants").head
    // Both rows name the condition Clef; only row 2 is reported, and codes_sandre gets one entry
    // with code 1.
    at("2")(c.checkAccesBdd(Nil, Seq(Acces(2, "B", None, "Clef", None), Acces(3, "B", None, "Clef", None)), "u", 3))
    assertEquals(Seq("ACCESSIBILITES.TYPE_CONDITION 1 Clef"), column("select concat_ws(' ', champ, code, nom) from codes_sandre"))

    val nets = Seq(NetworkExcel(2, "R1", "Net", None, None, None, Some("Region")), NetworkExcel(3, "RN", "Nat", None, None, None, Some("X")),
      NetworkExcel(4, "R2", "Other", None, None, None, None))
    // Networks are added without messages; the administrator is stored as Region's id, and left
    // empty for an unknown name or none.
    assertEquals(Nil, c.checkNetWork(nets, "u", 3))
    // A second call with a new name for R1 renames that row rather than adding one.
    assertEquals(Nil, c.checkNetWork(Seq(nets.head.copy(name = "Net 2")), "u", 3))
    assertEquals(Seq(s"R1 Net 2 $region", "RN Nat", "R2 Other"), column("select concat_ws(' ', codesandre, nom, administrateur) from reseaux order by code"))

    val links = "select string_agg(r.codesandre || ' ' || l.datedebut, ', ' order by r.codesandre) from stations_reseaux l join reseaux r on r.code = l.idreseau"
    // Linking the water point to R1 and RN adds two stations_reseaux rows dated with its start
    // date.
    assertEquals(Nil, c.checkPiezoBdd(Seq(piezo("BSS1", Some("R1"), Some("RN"))), nets, "u", 3))
    assertEquals(Seq("R1 2020-01-01 00:00:00, RN 2020-01-01 00:00:00"), column(links))
    // Importing the same water point with a start date one year later moves the dates of both
    // links instead of adding rows.
    assertEquals(Nil, c.checkPiezoBdd(Seq(piezo("BSS1", Some("R1"), Some("RN")).copy(datedeb = Some(day.plusYears(1)))), nets, "u", 3))
    assertEquals(Seq("BSS1 P 35238"), column("select concat_ws(' ', code, nom, codecommune) from piezometres"))
    assertEquals(Seq("R1 2021-01-01 00:00:00, RN 2021-01-01 00:00:00"), column(links))
    // water points without network codes, or with one the database lacks, add no link
    assertEquals(Nil, c.checkPiezoBdd(Seq(piezo("BSS1"), piezo("BSS2", Some("R9")), piezo("BSS3")), nets, "u", 3))
    // BSS1 keeps its two earlier links, while BSS2's R9 and the codeless BSS3 get none.
    assertEquals(Seq("BSS1 2", "BSS2 0", "BSS3 0"), column("""select p.code || ' ' || count(l.idstation) from piezometres p
      left join stations_reseaux l on l.idstation = p.id group by p.code order by p.code"""))

    val sims = Seq(SubscriptionExcel(2, "Orange", Some("Nano"), None))
    // The first call reports the new SIM type as added; the second finds it and reports nothing.
    at("2")(c.checkSubscriptionExcelSim(sims, "u", 3))
    assertEquals(Nil, c.checkSubscriptionExcelSim(sims, "u", 3))
    // The SIM type's supplier is a contributor named after the operator, which did not exist
    // before the check.
    assertEquals(Seq("Nano Orange"), column("select t.nom || ' ' || i.nom from mat_cartes_sim_types t join intervenants i on i.id = t.fournisseur"))

    // A name with an apostrophe is found on the second import: one contributor, one contact.
    val contacts = Seq(contact(2, "L'Isle"), contact(3, " "))
    // The blank name of row 3 creates neither a contributor nor a message.
    assertEquals(Seq("This contributor as been add in bdd : Some(L'Isle)"), c.checkContactBdd(Nil, contacts, "u", 3))
    assertEquals(Nil, c.checkContactBdd(Nil, contacts, "u", 3))
    // The new contributor's gestionnaire is Region's id; the email condition leaves out the seeded
    // Region row.
    assertEquals(Seq(s"L'Isle $region"), column("select concat_ws(' ', nom, gestionnaire) from intervenants where email is not null"))
    assertEquals(Seq("L'Isle 35000 0102 a@b.fr"), column("select concat_ws(' ', nom, codepostal, telephone, email) from contacts"))
  }

  /** The lookup finds nothing, the overload that creates does, then the lookup finds it. */
  private def pair(lookup: => Option[Int], create: => Option[Int]): Unit = {
    assertEquals(None, lookup)
    val created = create
    // created is compared with the second lookup, so the id given on creation must equal the one
    // found afterwards.
    assertEquals(Seq(true, created), Seq(created.isDefined, lookup))
  }

  @Test def lookupsFindOrCreateTypesAndMateriels(): Unit = {
    // Empties every type table the lookups use, and seeds telecom type GSM with code 4 and sensor
    // C1 of supplier 5.
    sql(Seq("alimentations", "capteurs", "centrales", "telecoms", "divers", "centrales_voies").map(k => s"delete from mat_${k}_types") ++
      Seq("delete from mat_centrales_voies", "delete from intervenants", "delete from jobs_journaux", "delete from mat_capteurs",
        "delete from mat_types where categorie = 'MAT_TELECOM.TYPE'", "insert into mat_types values ('MAT_TELECOM.TYPE', 4, 'GSM')",
        "insert into mat_capteurs(numserie, idfournisseur) values ('C1', 5)"): _*)
    pair(c.checkAndFindTypePowerSupply("Pile", 5, 1, "u"), c.checkAndFindTypePowerSupply(PowerSupplyType(Some("Pile"), p5), 5, 1, "u"))
    // checkAndFindTypePowerSupply3 returns a bare id, equal to the one found, even with no
    // supplier given.
    assertEquals(c.checkAndFindTypePowerSupply("Pile", 5, 1, "u").get, c.checkAndFindTypePowerSupply3(PowerSupplyType(Some("Pile"), None), 5, 1, "u"))
    pair(c.checkAndFindTypeSensor("Sonde", p5, 5, 1, "u"), c.checkAndFindTypeSensor(SensorType(Some("Sonde"), p5), 5, 1, "u"))
    // Supplier 6 finds nothing, since the type was created for supplier 5; with no supplier the
    // answer equals the supplier-5 lookup.
    assertEquals(Seq(None, c.checkAndFindTypeSensor("Sonde", p5, 5, 1, "u")), Seq(Some(6), None).map(c.checkAndFindTypeSensor("Sonde", _, 5, 1, "u")))
    pair(c.checkAndFindTypeCentral("Cr", p5, 5, 1, "u"), c.checkAndFindTypeCentral(CentralType(Some("Cr"), p5), 5, 1, "u"))
    // The modem overload returns a plain id, so it is wrapped in Some to fit pair.
    pair(c.checkAndFindTypeModem("M1", p5, 5, 1, "u"), Some(c.checkAndFindModemType(TelecomType(Some("M1"), p5), 5, 1, "u")))
    pair(c.checkAndFindTypeVarious("V1", p5, 5, 1, "u"), c.checkAndFindTypeVarious(VariousMaterielType(None, Some("V1"), p5, None, None, None), 5, 1, "u"))
    // The calls for job 5 leave exactly ten log lines.
    assertEquals(10, journal(5).size)

    val channelType = CentralChannelType(Some("V1"), 3)
    // Two calls give equal results, so the second finds what the first added instead of adding
    // another.
    assertEquals(c.checkAndFindCentralChannelType(channelType, 6, 1, "u"), c.checkAndFindCentralChannelType(channelType, 6, 1, "u"))
    val channel = CentralChannel(7, Some(7), Some("Voie 1"), None, None, None, None, None, None, None)
    assertEquals(c.checkAndFindCentralChannel(channel, 6, 1, "u"), c.checkAndFindCentralChannel(channel, 6, 1, "u"))
    assertEquals(c.checkContributor("Acme", 6, 1, "u", "S"), c.checkContributor("Acme", 6, 1, "u", "S"))
    // Empty text gives 0, the seeded GSM gives its code 4, and an unknown name gives -1.
    assertEquals(Seq(0, 4, -1), Seq("", "GSM", "Radio").map(c.checkAndFindTypeAbonnement(_, 6, 1)))
    // C1 with supplier 5 finds the seeded sensor, and C2 finds nothing.
    assertEquals(Seq(column("select id from mat_capteurs").headOption.map(_.toInt), None), Seq("C1", "C2").map(c.checkAndFindSensor(_, p5, 6, 1, "u")))
    // Lookups of the unknown materiel X all return None.
    assertEquals(Seq(None, None, None, None), Seq(c.checkAndFindCentral("X", p5, 6, 1, "u"), c.checkAndFindModem("X", p5, 6, 1, "u"),
      c.checkAndFindPowerSupply("X", 6, 1, "u"), c.checkAndFindVarious("X", p5, 6, 1, "u")))
    // The exception message is logged as the last ERROR line of job 6.
    c.handleError(new Exception("boom"), 6)
    // Job 6's log runs three INFO lines, an ERROR, four WARNING lines, and then the handled error.
    assertEquals("INFO INFO INFO ERROR WARNING WARNING WARNING WARNING ERROR", journal(6).map(_.split(" ")(0)).mkString(" "))
    // drop(5) cuts the "INFO " prefix, which leaves the channel-type message with its leading
    // space.
    assertEquals(Seq(" this 'mat_centrales_voie_types ' Voie 1 has been add in BDD", "ERROR boom"), Seq(journal(6)(1).drop(5), journal(6).last))
  }
}
