// Stand-in for the maker's library fr.aquasys (not served): the network input.
package fr.aquasys.daeau.referentials.network.domain

import play.api.libs.json.{Json, OFormat}

case class NetworkInput(id: Int,
                        name: String,
                        mnemonic: Option[String],
                        finality: Option[String],
                        dce: Option[Boolean],
                        comment: Option[String],
                        sandreCode: Option[String],
                        toEdit: Option[Boolean],
                        administrator: Option[Int],
                        jobExecutionId: Option[Long])

object NetworkInput {
  implicit val format: OFormat[NetworkInput] = Json.format[NetworkInput]
}
