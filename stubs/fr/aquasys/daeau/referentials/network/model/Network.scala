// Stand-in for the maker's library fr.aquasys (not served): the network model.
package fr.aquasys.daeau.referentials.network.model

import play.api.libs.json.{Json, OFormat}

case class Network(code: Int,
                   name: String,
                   mnemonic: Option[String],
                   finality: Option[String],
                   dce: Option[Boolean],
                   comment: Option[String],
                   sandreCode: Option[String],
                   toEdit: Option[Boolean],
                   administrator: Option[Int],
                   jobExecutionId: Option[Long])

object Network {
  implicit val format: OFormat[Network] = Json.format[Network]
}
