/*
 * Runs the service end to end: it starts the application through Main.start and talks to it over
 * RabbitMQ as a client would. The supervision test serves a local HTTP endpoint, writes its URL to
 * the parameters table and waits for SendStatus to post the status there.
 */
import java.net.InetSocketAddress
import java.nio.charset.StandardCharsets.UTF_8
import java.util.concurrent.{ArrayBlockingQueue, TimeUnit}

import com.rabbitmq.client._
import com.sun.net.httpserver.HttpServer
import fr.aquasys.daeau.referentials.parameter.itf.ParameterDao
import fr.aquasys.daeau.supervision.SendStatus
import fr.aquasys.rabbitmq.util.LogUtil
import helpers.TestApp
import org.junit.Assert._
import org.junit.Test
import play.api.Play
import play.api.libs.json.Json
import play.api.libs.ws.WSClient

import scala.collection.JavaConverters._

class StartTest {

  /** Publishes a request as a client does and waits for the answer on its own reply queue. */
  def call(channel: Channel, method: String, body: String): String = {
    // A server-named queue per call, so answers to different calls never mix.
    val replyQueue = channel.queueDeclare().getQueue
    // Holds the single expected answer; poll below waits on it.
    val answers = new ArrayBlockingQueue[String](1)
    // Auto-acknowledged; deliveries whose correlation id is not 42 are dropped.
    channel.basicConsume(replyQueue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit =
        if (properties.getCorrelationId == "42") answers.put(new String(body, UTF_8))
    })
    val properties = new AMQP.BasicProperties.Builder().replyTo(replyQueue).correlationId("42")
      .headers(Map[String, AnyRef]("method" -> method).asJava).build()
    // The default exchange routes by queue name, here the materiel queue.
    channel.basicPublish("", "materiel", properties, body.getBytes(UTF_8))
    // Returns null when no answer comes within 30 seconds, which then fails the test.
    answers.poll(30, TimeUnit.SECONDS)
  }

  @Test def answersHandlersThroughRabbitMq(): Unit = {
    TestApp.sql("delete from mat_types", "insert into mat_types values ('MAT_SITUATIONS.CODEETAT', 1, 'En stock')")
    val application = Main.start()
    // The default factory connects to a broker on localhost with the client's default port and
    // credentials.
    val connection = new ConnectionFactory().newConnection()
    try {
      val channel = connection.createChannel()
      val states = Json.parse(call(channel, "controllers.MaterielSettingController.getAll", "{}"))
      assertEquals("En stock", (states \ 0 \ "label").as[String])
      // An unknown handler method answers an error object with code 404 and no message.
      assertEquals(Json.obj("error" -> 404), Json.parse(call(channel, "controllers.MaterielSettingController.nothing", "{}")))
      // A body that is not JSON answers code 400.
      assertEquals(Json.obj("error" -> 400), Json.parse(call(channel, "controllers.MaterielSettingController.getAll", "not json")))
    } finally {
      // The connection closes before the application stops, in both the passing and the failing
      // case.
      connection.close()
      Play.stop(application)
    }
  }

  @Test def sendStatusPostsToTheSupervisionUrl(): Unit = {
    // Room for several posts, so repeated status calls do not block the server thread.
    val posted = new ArrayBlockingQueue[String](10)
    // Port 0 takes any free port; the actual one goes into the parameter below.
    val server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/status", exchange => {
      posted.put(new String(exchange.getRequestBody.readAllBytes(), UTF_8))
      // Length -1 answers 200 with no body.
      exchange.sendResponseHeaders(200, -1)
      exchange.close()
    })
    server.start()
    try {
      TestApp.sql("delete from parametres",
        s"insert into parametres values ('SUPERVISION_URL', 'http://127.0.0.1:${server.getAddress.getPort}/status')")
      // initCron is expected to post at least once within 30 seconds, with the label it was given.
      new SendStatus(TestApp.instance[LogUtil], TestApp.instance[ParameterDao], TestApp.instance[WSClient]).initCron("Test")
      val status = Json.parse(posted.poll(30, TimeUnit.SECONDS))
      assertEquals("Test", (status \ "label").as[String])
    } finally server.stop(0)
  }
}
