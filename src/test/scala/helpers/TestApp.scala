package helpers

import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsValue, Json}
import play.api.{Application, Mode}

import scala.reflect.ClassTag

/**
 * The application as the program builds it (the project's application.conf, evolutions applied),
 * shared by the test classes of one run.
 */
object TestApp {
  lazy val app: Application = new GuiceApplicationBuilder().in(Mode.Test).build()

  def instance[T: ClassTag]: T = app.injector.instanceOf[T]

  lazy val database: Database = instance[Database]

  /** Runs plain SQL statements, e.g. to clean or fill the tables that a test uses. */
  def sql(statements: String*): Unit = database.withConnection { c =>
    statements.foreach(statement => c.createStatement().execute(statement))
  }

  /** The first column of each row that the query answers. */
  def column(query: String): Seq[String] = database.withConnection { c =>
    val result = c.createStatement().executeQuery(query)
    Iterator.continually(result).takeWhile(_.next()).map(_.getString(1)).toList
  }

  def json(answer: String): JsValue = Json.parse(answer)
}
