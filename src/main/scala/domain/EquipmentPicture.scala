/*
 * Holds a picture of an equipment; its Anorm parser maps the idphoto, idequipement, emplacement
 * and nullable commentaire columns, the last to None when null.
 */
package domain

import anorm.SqlParser._
import anorm._

case class EquipmentPicture(id: Int, equipmentId: Int, location: String, comment: Option[String])

object EquipmentPicture {
  val parser: RowParser[EquipmentPicture] =
    (int("idphoto") ~ int("idequipement") ~ str("emplacement") ~ get[Option[String]]("commentaire")).map {
      case id ~ equipmentId ~ location ~ comment => EquipmentPicture(id, equipmentId, location, comment)
    }
}
