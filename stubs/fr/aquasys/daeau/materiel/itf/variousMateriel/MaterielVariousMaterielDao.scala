// Stand-in for the maker's library fr.aquasys (not served): the various materiel DAOs.
package fr.aquasys.daeau.materiel.itf.variousMateriel

import java.sql.Connection

import fr.aquasys.daeau.materiel.domain.Input.{VariousMaterielInput, VariousSituationInput}
import fr.aquasys.daeau.materiel.domain.model.variousMateriel.{VariousMateriel, VariousMaterielType, VariousSituation}
import fr.aquasys.daeau.materiel.domain.output.VariousMaterielWithAssociationOutput
import org.joda.time.DateTime

trait MaterielVariousMaterielDao {
  def getAllVariousMateriels(withEquipment: Boolean): Seq[VariousMaterielWithAssociationOutput]

  def getAllVariousMateriels(contributorCode: Double, login: String, withEquipment: Boolean): Seq[VariousMaterielWithAssociationOutput]

  def getAllVariousMaterielsBySiteType(siteTypes: Seq[Int]): Seq[VariousMaterielWithAssociationOutput]

  /** The other materiels of the equipments these materiels belong to. */
  def getAllVariousMaterielLinked(ids: Seq[Int]): Seq[VariousMaterielWithAssociationOutput]

  def getVariousMateriel(id: Int): Option[VariousMateriel]

  def getVariousMaterielsWithType(idType: Int): Seq[VariousMateriel]

  /** @return the new id and the number of rows inserted */
  def createVariousMateriel(variousMateriel: VariousMaterielInput): (Int, Int)

  def createVariousMaterielWithConnection(variousMateriel: VariousMaterielInput)(implicit c: Connection): (Int, Int)

  def updateVariousMateriel(id: Int, variousMateriel: VariousMaterielInput): Int

  def deleteVariousMateriel(id: Int): Int

  def findBySerialNumber(serialNumber: String, providerId: Option[Int]): Option[Int]

  def getExploitationPumps(idExploitation: Int): Seq[VariousMateriel]

  def getExploitationCounters(idExploitation: Int): Seq[VariousMateriel]

  def getExploitationVariousMats(idExploitation: Int): Seq[VariousMateriel]

  def getAllVariousMaterielByEvent(eventId: Int, date: DateTime): Seq[VariousMateriel]
}

trait VariousMaterielTypeDao {
  def getAllVariousMaterielTypes: Seq[VariousMaterielType]

  def getVariousMaterielType(id: Int): Option[VariousMaterielType]

  /** @return the new id and the number of rows inserted */
  def createVariousMaterielType(materielType: VariousMaterielType, user: String): (Int, Int)

  def updateVariousMaterielType(materielType: VariousMaterielType, user: String): Int

  def deleteVariousMaterielType(id: Int): Int

  /** Gives the type an end date. */
  def closeType(id: Int, user: String): Int

  def findByName(name: String, provider: Option[Int]): Option[Int]
}

trait VariousSituationDao {
  def getVariousSituations(idVarious: Int): Seq[VariousSituation]

  def getVariousSituation(id: Int): Option[VariousSituation]

  def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[VariousSituation]

  def getLastVariousSituation(siteCode: Int, siteType: Int): Seq[VariousSituation]

  def getLastVariousSituation(idVarious: Int): Option[VariousSituation]

  def getAllLastSituation: Seq[VariousSituation]

  def getAllAuthorizeLastSituationBySiteType(siteTypes: Seq[Int]): Seq[VariousSituation]

  def getAllAuthorizeLastSituation(contributorCode: Double, login: String): Seq[VariousSituation]

  /** The last situations of the other materiels of the equipments these materiels belong to. */
  def getVariousSituationLinked(idsVarious: Seq[Int]): Seq[VariousSituation]

  def getExploitationLastSituation(idExploitation: Int): Seq[VariousSituation]

  /** @return the new id and the number of rows inserted */
  def create(situation: VariousSituationInput): (Int, Int)

  def createAll(situations: Seq[VariousSituationInput]): Int

  def update(situation: VariousSituation): Int

  def delete(id: Int): Int
}
