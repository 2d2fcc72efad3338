// Stand-in for the maker's library fr.aquasys (not served): the RabbitMQ RPC base class of the services.
package fr.aquasys.rabbitmq.api

import java.nio.charset.StandardCharsets.UTF_8
import javax.inject.Inject

import com.rabbitmq.client._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.Configuration
import play.api.inject.{ApplicationLifecycle, Injector}
import play.api.libs.json.{JsValue, Json}

import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

/**
 * Consumes the queue rabbitmq.queue. A request's header "method" names the handler as
 * "<controller class>.<method>"; the handler takes the JSON body and its String answer is published
 * to the request's reply-to queue with its correlation id.
 */
abstract class RPC {

  @Inject
  def startRpc(configuration: Configuration, injector: Injector, lifecycle: ApplicationLifecycle, logUtil: LogUtil): Unit = {
    val factory = new ConnectionFactory()
    factory.setHost(configuration.get[String]("rabbitmq.host"))
    factory.setPort(configuration.get[Int]("rabbitmq.port"))
    factory.setUsername(configuration.get[String]("rabbitmq.username"))
    factory.setPassword(configuration.get[String]("rabbitmq.password"))
    val queue = configuration.get[String]("rabbitmq.queue")
    val connection = factory.newConnection()
    val channel = connection.createChannel()
    channel.queueDeclare(queue, false, false, false, null)
    lifecycle.addStopHook(() => Future.successful(Try(connection.close())))

    channel.basicConsume(queue, false, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit = {
        val method = Option(properties.getHeaders).flatMap(h => Option(h.get("method"))).map(_.toString).getOrElse("")
        val answer = Try(Json.parse(new String(body, UTF_8))) match {
          case Failure(_) => Json.obj("error" -> 400).toString
          case Success(message) => call(injector, method, message, logUtil)
        }
        if (properties.getReplyTo != null) {
          val replyProperties = new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId).build()
          channel.basicPublish("", properties.getReplyTo, replyProperties, answer.getBytes(UTF_8))
        }
        channel.basicAck(envelope.getDeliveryTag, false)
      }
    })
    logUtil.info(s"Listening on RabbitMQ queue $queue")
  }

  private def call(injector: Injector, method: String, message: JsValue, logUtil: LogUtil): String = {
    val handler = Try {
      val split = method.lastIndexOf('.')
      val clazz = Class.forName(method.substring(0, split))
      val handlerMethod = clazz.getMethod(method.substring(split + 1), classOf[JsValue])
      if (handlerMethod.getReturnType != classOf[String]) throw new NoSuchMethodException(method)
      (injector.instanceOf(clazz), handlerMethod)
    }
    handler match {
      case Failure(_) =>
        logUtil.error(s"Unknown handler : $method")
        Json.obj("error" -> 404).toString
      case Success((controller, handlerMethod)) =>
        Try(handlerMethod.invoke(controller, message).asInstanceOf[String]) match {
          case Success(answer) => answer
          case Failure(exception) =>
            val cause = Option(exception.getCause).getOrElse(exception)
            logUtil.error(s"Error in handler $method : ${cause.getMessage}")
            logUtil.printError(cause)
            Json.obj("error" -> 500).toString
        }
    }
  }
}
