// Stand-in for the maker's library fr.aquasys (not served): the DAOs of materiel types, setting rules, stations, campaigns and rights.
package fr.aquasys.daeau.materiel.itf

import fr.aquasys.daeau.materiel.domain.Input.MaterielTypeInput
import fr.aquasys.daeau.materiel.domain.model.{MaterielCampaign, MaterielSettingRule, MaterielType}
import fr.aquasys.daeau.materiel.domain.output.MaterielsAssignatedOutput

trait MaterielTypeDao {
  def get(category: String): Seq[MaterielType]

  def get(category: String, id: Int): Option[MaterielType]

  def getAll: Seq[MaterielType]

  /** @return the new id and the number of rows inserted */
  def create(materielType: MaterielTypeInput, category: String): (Int, Int)

  def update(materielType: MaterielType): Int

  def createAll(types: Seq[MaterielTypeInput], category: String, user: String): Int

  def getId(category: String, label: String): Option[Int]

  def exist(category: String, label: String): Boolean
}

trait MaterielSettingRuleDao {
  def getAll: Seq[MaterielSettingRule]

  def create(rules: Seq[MaterielSettingRule], user: String): Int
}

trait MaterielDao {
  def getAllMaterielByStations(stationIds: Seq[Int], stationType: Int): Seq[MaterielsAssignatedOutput]
}

trait MaterielPiezometryCampaignDao {
  def getPiezometryCampaignMateriels(idCampaign: Int): MaterielCampaign
}

@com.google.inject.ImplementedBy(classOf[AnormAuthorizationMaterielDao])
trait AuthorizationMaterielDao {
  /**
   * Whether the user may see the materiel: an admin, a materiel administrated by the user's
   * contributor, or one whose last situation (situationTable, idColumn, materielColumn) is on a site
   * type that the user's habilitations cover.
   */
  def checkMateriel(id: Int, administrator: Option[Int], login: String, situationTable: String,
                    idColumn: String, materielColumn: String): Boolean

  /** Whether another materiel of that kind has the reference. */
  def checkReference(reference: String, materielKind: Int, id: Option[Int] = None): Boolean

  /** Whether the materiel of that kind label belongs to an equipment. */
  def isEquipment(materielTypeLabel: String, id: Int): Boolean
}
