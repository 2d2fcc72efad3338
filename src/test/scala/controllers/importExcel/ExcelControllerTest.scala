/*
 * Runs the Excel import end to end. The workbook helper builds an xlsx in memory from named sheets
 * and base64-encodes it, and importExcel sends it as job 77 for the user admin. A valid workbook
 * answers an empty array and writes a network, a water point and an event. A workbook that fails a
 * check answers its messages, logs an ERROR and writes nothing, and malformed messages answer 400.
 * The Before method empties the tables these tests read before each one.
 */
package controllers.importExcel

import java.io.ByteArrayOutputStream
import java.util.{Base64, Date}

import helpers.TestApp
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json.{JsArray, Json}

class ExcelControllerTest {

  /**
   * Clears events and links before piezometres and reseaux, and the job log that the check test
   * counts.
   */
  @Before def clean(): Unit = TestApp.sql("delete from piezometres_evenements", "delete from stations_reseaux",
    "delete from piezometres", "delete from reseaux", "delete from jobs_journaux")

  /** A workbook of sheets given as (name, column names, rows), in base64. */
  def workbook(sheets: (String, Seq[String], Seq[Seq[Any]])*): String = {
    // The date style must belong to this workbook, since POI cell styles are per workbook.
    val workbook = new XSSFWorkbook()
    val dateStyle = workbook.createCellStyle()
    dateStyle.setDataFormat(workbook.getCreationHelper.createDataFormat().getFormat("dd/mm/yyyy"))
    for ((name, columns, rows) <- sheets) {
      val sheet = workbook.createSheet(name)
      // Row 0 holds the column names and the data rows follow, one cell per value in order.
      for ((values, index) <- (columns +: rows).zipWithIndex; row = sheet.createRow(index); (value, column) <- values.zipWithIndex) {
        val cell = row.createCell(column)
        value match {
          // Date values get the dd/mm/yyyy style so the cell reads as a date; Ints become numeric
          // cells and anything else becomes text.
          case date: Date => cell.setCellValue(date); cell.setCellStyle(dateStyle)
          case number: Int => cell.setCellValue(number.toDouble)
          case text => cell.setCellValue(text.toString)
        }
      }
    }
    // The whole workbook is serialized to bytes before encoding, so the content is one base64
    // string.
    val out = new ByteArrayOutputStream()
    workbook.write(out)
    Base64.getEncoder.encodeToString(out.toByteArray)
  }

  def importExcel(content: String): String =
    TestApp.instance[ExcelController].importExcel(Json.obj("jobExecutionId" -> 77, "user" -> "admin", "content" -> content))

  @Test def importsAWorkbook(): Unit = {
    // The network code doubles as the national network code, so the water point links to R1
    // through both columns.
    val answer = importExcel(workbook(
      ("RESEAU", Seq("networkcode", "name", "administratorCode"), Seq(Seq("R1", "Réseau 1", "Agence"))),
      ("POINTS_EAU", Seq("codebss", "name", "networkcode", "networkcodeNat"), Seq(Seq("BSS1", "Puits", "R1", "R1"))),
      ("EVENEMENTS", Seq("codebss", "dte", "description"), Seq(Seq("BSS1", new Date(1577836800000L), "Visite")))))
    assertEquals("[]", answer)
    assertEquals(Seq("R1"), TestApp.column("select codesandre from reseaux"))
    assertEquals(Seq("BSS1"), TestApp.column("select code from piezometres"))
    assertEquals(Seq("Visite"), TestApp.column("select commentaire from piezometres_evenements"))
  }

  @Test def reportsChecksAndWritesNothing(): Unit = {
    // The event names BSS9, which is absent from the water-point sheet; this gives one message and
    // one ERROR line for job 77, and the counts show nothing was written.
    val answer = TestApp.json(importExcel(workbook(
      ("POINTS_EAU", Seq("codebss"), Seq(Seq("BSS1"))),
      ("EVENEMENTS", Seq("codebss", "dte", "description"), Seq(Seq("BSS9", new Date(), "Visite"))))))
    assertEquals(1, answer.as[JsArray].value.size)
    assertEquals(Seq("ERROR"), TestApp.column("select niveau from jobs_journaux where jobexecutionid = 77"))
    assertEquals(Seq("0", "0"), TestApp.column(
      "select count(*) from piezometres union all select count(*) from piezometres_evenements"))
  }

  @Test def answersAnErrorForAnInvalidMessage(): Unit = {
    val controller = TestApp.instance[ExcelController]
    assertEquals(400, (TestApp.json(controller.importExcel(Json.obj("user" -> "admin"))) \ "error").as[Int])
    // Base64 content that the import does not read as a workbook also answers 400.
    assertEquals(400, (TestApp.json(importExcel("bm90IGEgd29ya2Jvb2s=")) \ "error").as[Int])
  }
}
