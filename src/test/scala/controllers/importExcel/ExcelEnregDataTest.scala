/*
 * Checks that ExcelEnregData.enregDonnees writes each sheet of an Excel import into the database,
 * and that it logs one INSERT or UPDATE count per sheet under a single job execution id. Each test
 * first calls reset, which empties the listed tables and seeds the references the import looks up:
 * piezometer 501 (code BSS001), contributors 11 to 13, state and sandre labels, event solutions, a
 * structure row, a temperature reference and central 9001. The test then calls save with only the
 * sheets it exercises. It reads the results back with plain SQL through TestApp, comparing log
 * messages in id order and rows flattened to strings with concat_ws.
 */
package controllers.importExcel

import domain.model.importExcel._
import fr.aquasys.daeau.materiel.domain.Input._
import fr.aquasys.daeau.materiel.domain.model.central.{CentralChannel, CentralRange}
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentType
import fr.aquasys.daeau.station.links.tempRef.StationTempRef
import helpers.TestApp
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test

class ExcelEnregDataTest {
  /**
   * Every input carries this id as its jobExecutionId, and logs filters jobs_journaux on it, so
   * only messages written by this import are compared.
   */
  private val job = 77L
  /**
   * Every table that reset empties. jobs_journaux is among them, so the log and error lists start
   * empty in each test.
   */
  private val tables = Seq("jobs_journaux", "piezometres", "intervenants", "contacts", "codes_sandre", "mat_types",
    "piezometres_evenements", "stations_intervenants", "piezometres_accessibilites", "mat_equipements_types", "mat_telecoms",
    "mat_capteurs", "mat_centrales", "mat_alimentations", "mat_divers", "mat_equipements", "mat_equipements_details",
    "mat_equipements_situations", "mat_abonnements", "mat_abonnements_situations", "mat_cartes_sim", "mat_cartes_sim_abonnements",
    "mat_cartes_sim_situations", "evenements_solutions", "evenements_actions", "stations_ouvrages", "mat_centrales_voies",
    "mat_centrales_range", "stations_temperatures_references")

  /**
   * A Joda DateTime parsed from an ISO date such as "2020-01-01", at midnight in the default time
   * zone; the assertions expect it printed as 2020-01-01 00:00:00.
   */
  private def d(date: String) = new DateTime(date)

  /**
   * The import resolves names and codes against these rows. BSS001 is piezometer 501; "Fournisseur
   * A", "Gestionnaire" and "Orange" are contributors 11, 12 and 13; 'En service' is state 1. The
   * seeded temperature reference is open from 2019-01-01 so that a new one can close it. Central
   * 9001 with range 5 is what the channel and range rows point to.
   */
  private def reset(): Unit = TestApp.sql(tables.map("delete from " + _) ++ Seq(
    "insert into piezometres(id, code, codebss, nom) values (501, 'BSS001', 'BSS001', 'Puits')",
    "insert into intervenants(id, nom) values (11, 'Fournisseur A'), (12, 'Gestionnaire'), (13, 'Orange')",
    "insert into mat_types values ('MAT_SITUATIONS.CODEETAT', 1, 'En service')",
    """insert into codes_sandre(champ, code, nom) values ('LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT', 1, 'Propriétaire'),
      ('LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT', 2, 'Région'), ('ACCESSIBILITES.TYPE_CONDITION', 3, 'Libre'), ('EVENEMENTS', 4, 'Visite')""",
    """insert into evenements_solutions values (101, 'TENSION_PILES_CAPTEUR'), (102, 'MESURE_TENSION_TELETRANSMISSION'),
      (103, 'REMPLACEMENT_PILES_TELETRANSMISSION'), (104, 'REMPLACEMENT_PILES_CAPTEUR')""",
    "insert into stations_ouvrages values (501, 10)",
    "insert into stations_temperatures_references(typestation, idstation, datedebut) values ('1', 501, '2019-01-01')",
    "insert into mat_centrales(id, numserie) values (9001, 'C0')",
    "insert into mat_centrales_range values (9001, 5)"): _*)

  /**
   * Only INSERT and UPDATE messages are kept, so error lines never disturb the expected count
   * lists; ordering by id gives the order in which the import wrote them.
   */
  private def logs: Seq[String] = TestApp.column(s"select message from jobs_journaux where jobexecutionid = $job and (message like 'UPDATE%' or message like 'INSERT%') order by id")

  private def rows(query: String): Seq[String] = TestApp.column(query)

  /**
   * An equipment row of type "Station" from provider 11. The sensor flag is the only one that can
   * be true, which is why only EQ1 gets a SENSOR detail row in the first test.
   */
  private def equipment(serial: String, sensor: Boolean) = EquipmentToInsert(Some("Station"), None, Some(serial), Some(11), None,
    Some(false), Some(sensor), Some(false), Some(false), Some(false), Some(false), None, None, None, None, None, None, None, None,
    None, None, Some(job))

  private def mvt(serial: String, start: String) = MvtEquipement(2, "Station", serial, Some("En service"), None, Some("BSS001"), None, d(start), None, Some("tester"))

  private val line = SubscriptionInputExcel(Some("0600000001"), None, Some(12), None, Some(13), None, Some(d("2020-01-01")), None, None, Some(job), None, Some("tester"))

  private val sim = SimSubscriptionExcel(Some("SIM1"), Some("0600000001"), None, None, None, Some(d("2020-01-01")), None, None, None,
    None, None, None, None, None, None, Some(job))

  /**
   * A visit on BSS001 dated 2021-06-01 with the comment "visite". Its filled cells give the
   * evenements_actions rows checked below: the measures 3.6 and 12.1, and the depth 42.5 that ends
   * up in stations_ouvrages.
   */
  private val action = ActionExcel(2, "BSS001", None, Some("Visite"), d("2021-06-01"), None, None, None, Some("visite"), None, None,
    None, None, None, None, None, None, None, None, None, None, None, None, None, None, None, None, None, Some(true), None,
    Some(true), None, Some(3.6), None, Some(true), None, None, None, Some(12.1), Some(true), Some(42.5), Some(job))

  /**
   * Every sheet defaults to empty, so a test passes only the sheets it checks. The equipment sheet
   * is not a parameter: it always holds EQ1 from "Fournisseur A", with typ as its type. The login
   * is always "tester".
   */
  private def save(acces: Seq[Acces] = Nil, sensors: Seq[SensorInput] = Nil, lines: Seq[SubscriptionInputExcel] = Nil,
                   evts: Seq[EvtExcel] = Nil, lexEquips: Seq[EquipmentType] = Nil, equips: Seq[EquipmentToInsert] = Nil,
                   mvts: Seq[MvtEquipement] = Nil, mvtTels: Seq[MvtTel] = Nil, actions: Seq[ActionExcel] = Nil,
                   modems: Seq[TelecomInput] = Nil, centrals: Seq[CentralInput] = Nil, powers: Seq[PowerSupplyInput] = Nil,
                   contacts: Seq[Contact] = Nil, various: Seq[VariousMaterielInput] = Nil, channels: Seq[CentralChannel] = Nil,
                   sims: Seq[SimSubscriptionExcel] = Nil, ranges: Seq[CentralRange] = Nil, refs: Seq[StationTempRef] = Nil,
                   typ: Option[String] = Some("station")): Unit =
    // The arguments are positional and follow enregDonnees' order, not save's: the empty sequence
    // after mvts fills a sheet that no test uses.
    TestApp.instance[ExcelEnregData].enregDonnees(job, acces, evts, lexEquips, equips, mvts, Nil, mvtTels, actions,
      Seq(Equipement(2, "EQ1", None, typ, None, Some("Fournisseur A"), None, None, None, None)), modems, sensors,
      centrals, powers, contacts, "tester", various, lines, channels, sims, ranges, refs)

  /**
   * Feeds one or more rows to every sheet and then checks both the per-sheet counts and the rows
   * each sheet produced.
   */
  @Test def everySheetIsSavedAndCounted(): Unit = {
    reset()
    save(acces = Seq(Acces(2, "BSS001", None, "Libre", Some("Par le chemin"))),
      evts = Seq(EvtExcel(2, "BSS001", None, d("2021-05-01"), Some("Crue"))),
      contacts = Seq(Contact(2, "BSS001", "BSS001", Some("Jean Dupont"), None, None, None, Some("Propriétaire"), Some("Gestionnaire"),
        Some("1 rue"), None, Some("75001"), Some("Paris"), None, Some("j@d.fr"), Some("0102"), None, None, None, Some("Libre"),
        Some("Portail"), Some(1), Some(d("2020-01-01")), None)),
      lexEquips = Seq(EquipmentType(Some("Station"), Some(11), None)),
      modems = Seq(TelecomInput(None, None, Some("MOD1"), Some(11), None, None, None, Some(job))),
      sensors = Seq(SensorInput(None, None, Some("EQ1"), Some(11), None, None, None, Some(job))),
      centrals = Seq(CentralInput(None, None, Some("CEN1"), Some(11), None, None, None, Some(job))),
      powers = Seq(PowerSupplyInput(None, None, Some("ALI1"), Some(11), None, None, None, Some(job))),
      various = Seq(VariousMaterielInput(None, Some("Câble"), Some("DIV1"), None, Some(11), None, None, None, None, None, Some(job))),
      equips = Seq(equipment("EQ1", sensor = true), equipment("EQ2", sensor = false)),
      mvts = Seq(mvt("EQ1", "2020-01-01"), mvt("EQ1", "2021-01-01"), mvt("EQ2", "2020-03-01"), mvt("EQ2", "2021-03-01")),
      lines = Seq(line),
      sims = Seq(sim),
      mvtTels = Seq(MvtTel(2, "0600000001", "Orange", None, Some("BSS001"), Some("En service"), None, Some(d("2020-02-01")), None, Some("tester"))),
      actions = Seq(action),
      channels = Seq(CentralChannel(9001, Some(1), Some("Voie 1"), None, None, None, None, None, None, None)),
      ranges = Seq(CentralRange(9001, Some(7))),
      refs = Seq(StationTempRef(501, d("2022-01-01"))))

    // The messages are compared verbatim, trailing spaces and "INSERT 1Mvt" included, so any
    // change to a log text breaks this list. The access sheet logs an UPDATE because it fills the
    // existing piezometer rather than inserting a row.
    assertEquals(Seq("UPDATE 1 acces", "INSERT 1 evenements", "INSERT 1 Contacts", "INSERT 1 Equipment Typ", "INSERT 1 mat_telecom ",
      "INSERT 1 mat_sensor ", "INSERT 1 mat_central ", "INSERT 1 mat_batteries ", "INSERT 1 mat_divers ", "INSERT 2 Equipment ",
      "INSERT 4 Situation Equipment ", "INSERT 1 Ligne Telephonie ", "INSERT 1 Carte Sim ", "INSERT 1Mvt Telephonie ",
      "INSERT 1 interventions", "INSERT 1 Channel_voie", "INSERT 1 mat_centrales_range"), logs)
    // The contact's id is generated and is not reset by delete, so it is read back here and
    // spliced into the expected strings.
    val contact = rows("select id from contacts").head
    // The access comment becomes piezometer 501's localisation, and the new contact becomes its
    // contact.
    assertEquals(Seq(s"Par le chemin $contact"), rows("select concat_ws(' ', localisation, idcontact) from piezometres"))
    // The sheet event shows with its type "C". The action's visit adds a second event that has
    // only a comment: concat_ws skips its null type.
    assertEquals(Seq("C Crue", "visite"), rows("select concat_ws(' ', typeevenement, commentaire) from piezometres_evenements order by id"))
    // The contact is linked to 501 as type 1 ('Propriétaire'), and "Gestionnaire" (contributor 12)
    // is linked as type 2.
    assertEquals(Seq(s"$contact 1", "12 2"), rows("select concat_ws(' ', idintervenant, typeintervenant) from stations_intervenants where idstation = 501 order by id"))
    // Access condition 'Libre' resolves to sandre code 3 and is written with order 1, description
    // "Portail" and the contact.
    assertEquals(Seq(s"1 Portail 3 $contact"), rows("select concat_ws(' ', ordre, description, codecondition, idcontact) from piezometres_accessibilites where idpiezo = 501"))
    // One serial number per material sheet, in union order. The seeded central 9001 is excluded so
    // only CEN1 counts, and the equipment type shows as its name plus provider 11.
    assertEquals(Seq("MOD1", "EQ1", "CEN1", "ALI1", "DIV1", "Station 11"), rows("""select numserie from mat_telecoms union all select numserie from mat_capteurs
      union all select numserie from mat_centrales where id <> 9001 union all select numserie from mat_alimentations
      union all select numserie from mat_divers union all select concat_ws(' ', nom, idfournisseur) from mat_equipements_types"""))
    // EQ2 was built with sensor = false, so only EQ1 has a detail row.
    assertEquals(Seq("EQ1 SENSOR"), rows("select concat_ws(' ', e.numserie, d.typemateriel) from mat_equipements_details d join mat_equipements e on e.id = d.idequipement"))
    // each equipment's first movement ends where its next one begins, the last stays open
    assertEquals(Seq("EQ1 2020-01-01 00:00:00 2021-01-01 00:00:00", "EQ1 2021-01-01 00:00:00", "EQ2 2020-03-01 00:00:00 2021-03-01 00:00:00",
      "EQ2 2021-03-01 00:00:00"), rows("""select concat_ws(' ', e.numserie, s.datedebut, s.datefin) from mat_equipements_situations s
      join mat_equipements e on e.id = s.idequipement where s.codesite = 501 and s.codeetat = 1 order by s.id"""))
    // The card and the line are joined through their link table. The telephony movement on BSS001
    // put both the card's and the line's situations on 501.
    assertEquals(Seq("SIM1 0600000001 501 501"), rows("""select concat_ws(' ', c.identifiant, a.numligne, cs.codesite, s.codesite)
      from mat_cartes_sim c join mat_cartes_sim_abonnements l on l.idcartesim = c.id join mat_abonnements a on a.id = l.idabonnement
      join mat_cartes_sim_situations cs on cs.idcartesim = c.id join mat_abonnements_situations s on s.idabonnement = a.id"""))
    // Each row is rule type, a space, then state and measure. A leading space therefore means no
    // rule type, because concat treats null as empty. The seeded solutions 101 to 104 appear as
    // states, 101 and 102 carrying the measures 3.6 and 12.1.
    assertEquals(Seq(" 101 3.6", " 102 12.1", " 103", "18 13", "1 104", "1 6", "2 2"),
      rows("select concat(idtyperegle, ' ', concat_ws(' ', idetataction, mesure)) from evenements_actions order by id"))
    // The action's 42.5 replaced the seeded depth of 10 on structure 501.
    assertEquals(Seq("42.5"), rows("select profondeur from stations_ouvrages"))
    assertEquals(Seq("9001 Voie 1"), rows("select concat_ws(' ', idcentrale, nom) from mat_centrales_voies"))
    // Central 9001 still has a single range row, now 7 instead of the seeded 5.
    assertEquals(Seq("9001 7"), rows("select concat_ws(' ', idcentrale, modetransmission) from mat_centrales_range"))
    // The new reference starting 2022-01-01 closes the seeded open one at that date and stays open
    // itself.
    assertEquals(Seq("2019-01-01 00:00:00 2022-01-01 00:00:00", "2022-01-01 00:00:00"),
      rows("select concat_ws(' ', datedebut, datefin) from stations_temperatures_references where idstation = 501 order by datedebut"))
  }

  /**
   * Piezometer 502 has a code (P-2) that differs from its BSS code (B-2). Movements giving both
   * must resolve to 502 and not to the seeded 501.
   */
  @Test def movementsNamingBothCodesLandOnTheirPiezometer(): Unit = {
    reset()
    TestApp.sql("insert into piezometres(id, code, codebss, nom) values (502, 'P-2', 'B-2', 'Forage')")
    save(lexEquips = Seq(EquipmentType(Some("Station"), Some(11), None)), equips = Seq(equipment("EQ3", sensor = false)),
      mvts = Seq(mvt("EQ3", "2020-01-01").copy(bssid = Some("P-2"), codebss = Some("B-2"))), lines = Seq(line), sims = Seq(sim),
      mvtTels = Seq(MvtTel(2, "0600000001", "Orange", Some("P-2"), Some("B-2"), Some("En service"), None, Some(d("2020-02-01")), None, None)))
    // Equipment and SIM situations store code 502 with the label "code - name". The subscription
    // situation stores only the code, which concat turns into text for the union.
    assertEquals(Seq("502 P-2 - Forage", "502 P-2 - Forage", "502"), rows("""select concat_ws(' ', codesite, libellesite) from mat_equipements_situations
      union all select concat_ws(' ', codesite, libellesite) from mat_cartes_sim_situations union all select concat(codesite) from mat_abonnements_situations"""))
  }

  /**
   * Rows that must be skipped: an unknown site, a sensor serial number that already exists, a line
   * number that already exists, a movement without a state, and blank action cells.
   */
  @Test def rowsOfUnknownStationsExistingSerialNumbersAndActiveLinesAreSkipped(): Unit = {
    reset()
    TestApp.sql("insert into mat_capteurs(numserie, idfournisseur) values ('S1', 11)",
      "insert into mat_abonnements(numligne) values ('0600000001')")
    save(acces = Seq(Acces(3, "UNKNOWN", None, "Libre", None)),
      sensors = Seq(SensorInput(None, None, Some("S1"), Some(11), None, None, None, Some(job))),
      lines = Seq(line), typ = None, mvts = Seq(mvt("EQ1", "2020-01-01").copy(situation = None)),
      actions = Seq(action.copy(sensorPowerSupplyUpdate = None, replaceDesiccant = None)))
    // The error text is compared verbatim, double space and "unknow" included.
    assertEquals(Seq("in the sheet ACCES, at the line 3  , this code is unknow in BDD : UNKNOWN"),
      rows("select message from jobs_journaux where niveau = 'ERROR'"))
    // Each skipped sheet still logs its count, as 0, while the action is still written.
    assertEquals(Seq("UPDATE 0 acces", "INSERT 0 mat_sensor ", "INSERT 0 Situation Equipment ", "INSERT 0 Ligne Telephonie ",
      "INSERT 1 interventions"), logs.filter(l => Seq("acces", "sensor", "Situation", "Ligne", "interventions").exists(l.contains)))
    // blank sensor power supply and desiccant cells add no action
    assertEquals(Seq(" 101 3.6", " 102 12.1", " 103", "18 13"),
      rows("select concat(idtyperegle, ' ', concat_ws(' ', idetataction, mesure)) from evenements_actions order by id"))
    // Both tables still hold only the seeded row. Piezometer 501 has no localisation, shown as an
    // empty string because concat turns null into "".
    assertEquals(Seq("1", "1", ""), rows("select concat(count(*)) from mat_capteurs union all select concat(count(*)) from mat_abonnements union all select concat(localisation) from piezometres"))
  }
}
