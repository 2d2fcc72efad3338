import controllers.MaterielController
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.{Application, Mode, Play}

/**
 * Starts the service: the Play application in production mode (the evolution applies), then
 * MaterielController, whose construction forces every controller, starts the RPC consumer and the
 * supervision cron.
 */
object Main {

  def start(): Application = {
    val application = new GuiceApplicationBuilder().in(Mode.Prod).build()
    Play.start(application)
    application.injector.instanceOf[MaterielController]
    application
  }

  def main(args: Array[String]): Unit = {
    val application = start()
    sys.addShutdownHook(Play.stop(application))
  }
}
