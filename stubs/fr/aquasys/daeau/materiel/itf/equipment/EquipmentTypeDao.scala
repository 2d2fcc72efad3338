// Stand-in for the maker's library fr.aquasys (not served): the equipment type DAO.
package fr.aquasys.daeau.materiel.itf.equipment

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.materiel.domain.model.equipment.EquipmentType
import play.api.db.Database

@ImplementedBy(classOf[AnormEquipmentTypeDao])
trait EquipmentTypeDao {
  def findByName(name: String, provider: Option[Int]): Option[Int]

  /** Returns the new type id. */
  def createEquipmentTypeWC(equipmentType: EquipmentType, user: String)(implicit c: Connection): Int
}

class AnormEquipmentTypeDao @Inject()(database: Database) extends EquipmentTypeDao {
  /** The type of that name and provider (no provider matches a type without one). */
  override def findByName(name: String, provider: Option[Int]): Option[Int] = database.withConnection { implicit c =>
    SQL"select id from mat_equipements_types where nom = $name and idfournisseur is not distinct from $provider order by id"
      .as(scalar[Int].*).headOption
  }

  override def createEquipmentTypeWC(t: EquipmentType, user: String)(implicit c: Connection): Int =
    SQL"""insert into mat_equipements_types(nom, idfournisseur, typetelecom, loginmaj)
          values (${t.name}, ${t.provider}, ${t.telecomType}, $user) returning id""".as(scalar[Int].single)
}
