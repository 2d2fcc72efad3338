// Stand-in for the maker's library fr.aquasys (not served): the event action DAO.
package fr.aquasys.daeau.evenements.evtAction.itf

import java.sql.Connection
import javax.inject.Inject

import anorm.JodaParameterMetaData._
import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.evenements.evtAction.input.EvtActionInput

@ImplementedBy(classOf[AnormEvtActionDao])
trait EvtActionDao {
  /** Returns the new action id. */
  def createWC(evtAction: EvtActionInput, user: Option[String] = None)(implicit c: Connection): Int
}

class AnormEvtActionDao @Inject()() extends EvtActionDao {
  /** The login written is `user` when given, else the input's. */
  override def createWC(a: EvtActionInput, user: Option[String] = None)(implicit c: Connection): Int =
    SQL"""insert into evenements_actions(idobjet, idevenement, idtyperegle, idetataction, mesure, profondeur,
          jobexecutionid, loginmaj, dateaction)
          values (${a.evtObjId}, ${a.evtId}, ${a.fkEvtTypeRegle}, ${a.fkEvtEtatAction}, ${a.numMesure}, ${a.profondeur},
          ${a.jobExecutionId}, ${user.orElse(a.updateLogin)}, ${a.actionDate}) returning id""".as(scalar[Int].single)
}
