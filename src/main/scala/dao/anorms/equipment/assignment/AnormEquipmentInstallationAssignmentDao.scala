package dao.anorms.equipment.assignment

import java.sql.Connection

import javax.inject.Inject

import anorm._
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentSituation
import dao.itf.equipment.assignment.EquipmentInstallationAssignmentDao
import domain.EquipmentPicture
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

/**
 * Every situation query here keeps the typesite = 7 filter, so rows of other types are never
 * returned.
 */
class AnormEquipmentInstallationAssignmentDao  @Inject() ()(implicit logUtil: LogUtil, database: Database) extends
  EquipmentInstallationAssignmentDao {

  /**
    * Get all installation assignment
    *
    * @return installation assignments
    */
  override def getAll: Seq[EquipmentSituation] = {
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM mat_equipements_situations where typesite = 7"""
        .as(EquipmentSituation.parser.*)
    }
  }

  /**
    * Get an installation assignment
    *
    * @param id of the equipment
    * @return installation assignment
    */
  override def get(id: Int): Option[EquipmentSituation] = {
    database.withConnection { implicit c =>
      // singleOpt gives None on no row and fails if several situations match this equipment.
      SQL"""select * from mat_equipements_situations where idequipement = $id
                 and typesite = 7""".as(EquipmentSituation.parser.singleOpt)
    }
  }

  /**
    * Get installation assignments for an installation
    *
    * @param siteId id of the site
    * @return list of installation assignments
    */
  override def getInstallationAssignements(siteId: Int): Seq[EquipmentSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements_situations where codesite = $siteId
                 and typesite = 7""".as(EquipmentSituation.parser.*)
    }
  }
  /**
    * Get an installation assignment
    *
    * @param id of the equipment
    * @param siteId id of the site
    * @return installation assignment
    */
  override def getInstallationAssignement(id: Int, siteId: Int): Option[EquipmentSituation] = {
    database.withConnection { implicit c =>
      // singleOpt fails rather than picking one if the same equipment appears twice on this site.
      SQL"""select * from mat_equipements_situations where idequipement = $id
                 and codesite = $siteId and typesite = 7""".as(EquipmentSituation.parser.singleOpt)
    }
  }

  /**
    * Get the pictures of an equipment
    * @param id of the equipment
    */
  override def getEquipmentPicturesId(id: Int): Seq[EquipmentPicture] = {
    database.withConnection { implicit c =>
      SQL"select * from mat_equipements_photos where idequipement = $id".as(EquipmentPicture.parser.*)
    }
  }

  /**
    * Get all equipment picture
    * @return all equipment picture
    */
  override def getEquipmentsPictures: Seq[EquipmentPicture] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM mat_equipements_photos".as(EquipmentPicture.parser.*)
    }
  }

  /**
    * Create an equipment picture
    * @param equipmentPicture equipmentPicture
    * @return id of the picture and number of lines added
    */
  override def createEquipmentPicture (equipmentPicture: EquipmentPicture): (Int, Int) = {
    // The id read and the insert share one transaction, which rolls back if the block throws.
    database.withTransaction { implicit c =>
      createEquipmentPictureWC(equipmentPicture)
    }
  }

  // Picture id is the next free id in the table (1 when empty)
  override def createEquipmentPictureWC(equipmentPicture: EquipmentPicture)(implicit c: Connection): (Int, Int) = {
    // The lock, held until the caller's transaction ends, makes a concurrent creation wait for
    // this id to be committed before it reads the max.
    SQL("lock table mat_equipements_photos in share row exclusive mode").execute()
    // With max idphoto at 41 the new id is 42; on an empty table max is null, so coalesce yields
    // 1, and getOrElse(1) covers a missing row.
    val idPhoto = SQL("select coalesce(max(idphoto)+1, 1) from mat_equipements_photos").as(SqlParser.scalar[Int].singleOpt).getOrElse(1)

    // result is the affected row count returned by executeUpdate, 1 when the row is inserted.
    val result = SQL"""INSERT INTO mat_equipements_photos(
        idphoto,
        idequipement,
        emplacement,
        commentaire
        ) VALUES (
        $idPhoto,
        ${equipmentPicture.equipmentId},
        ${equipmentPicture.location},
        ${equipmentPicture.comment}
        )""".executeUpdate()
    (idPhoto, result)
  }

}
