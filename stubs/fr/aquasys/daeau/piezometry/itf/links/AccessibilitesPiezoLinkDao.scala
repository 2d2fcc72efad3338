// Stand-in for the maker's library fr.aquasys (not served): the DAO of piezometer accessibility links.
package fr.aquasys.daeau.piezometry.itf.links

import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm._
import com.google.inject.ImplementedBy
import org.joda.time.DateTime
import play.api.db.Database

@ImplementedBy(classOf[AnormAccessibilitesPiezoLinkDao])
trait AccessibilitesPiezoLinkDao {
  def setLocalisationSandre(description: String, codeCondition: Int, idPiezo: Int, startDate: Option[DateTime],
                            endDate: Option[DateTime], order: Int, idContact: Int): Int
}

class AnormAccessibilitesPiezoLinkDao @Inject()(database: Database) extends AccessibilitesPiezoLinkDao {
  /** Writes the piezometer's accessibility of that order, replacing the one it had; returns the number of rows written. */
  override def setLocalisationSandre(description: String, codeCondition: Int, idPiezo: Int, startDate: Option[DateTime],
                                     endDate: Option[DateTime], order: Int, idContact: Int): Int = database.withConnection { implicit c =>
    SQL"""insert into piezometres_accessibilites(idpiezo, ordre, description, codecondition, datedebut, datefin, idcontact)
          values ($idPiezo, $order, $description, $codeCondition, $startDate, $endDate, $idContact)
          on conflict (idpiezo, ordre) do update set description = excluded.description,
          codecondition = excluded.codecondition, datedebut = excluded.datedebut, datefin = excluded.datefin,
          idcontact = excluded.idcontact""".executeUpdate()
  }
}
