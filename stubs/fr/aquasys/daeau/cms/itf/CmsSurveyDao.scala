// Stand-in for the maker's library fr.aquasys (not served): the CMS survey answers DAO.
package fr.aquasys.daeau.cms.itf

trait CmsSurveyDao {
  def update(idSurvey: Int, idQuestion: Int, idContact: Int, answer: String): Int
}
