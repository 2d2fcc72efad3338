// Stand-in for the maker's library fr.aquasys (not served): the CMS survey answers DAO.
package fr.aquasys.daeau.cms.itf

import javax.inject.Inject

import anorm._
import com.google.inject.ImplementedBy
import play.api.db.Database

@ImplementedBy(classOf[AnormCmsSurveyDao])
trait CmsSurveyDao {
  /** Sets the answer of the contact to that question of the survey; the number of answers updated, 0 when none. */
  def update(idSurvey: Int, idQuestion: Int, idContact: Int, answer: String): Int
}

class AnormCmsSurveyDao @Inject()(database: Database) extends CmsSurveyDao {
  override def update(idSurvey: Int, idQuestion: Int, idContact: Int, answer: String): Int = database.withConnection { implicit c =>
    SQL"""update cms_enquetes_reponses set reponse = $answer
          where idenquete = $idSurvey and idquestion = $idQuestion and idcontact = $idContact""".executeUpdate()
  }
}
