// Stand-in for the maker's library fr.aquasys (not served): the Sandre code model.
package fr.aquasys.daeau.referentials.sandreCode.model

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JodaWrites, Json, OFormat, Writes}

case class SandreCode(field: String,
                      code: Int,
                      name: String,
                      mnemonic: Option[String],
                      creationDate: Option[DateTime],
                      status: Option[String],
                      author: Option[String],
                      comment: Option[String],
                      reference: Option[String],
                      parentCode: Option[Int],
                      sandreDate: Option[DateTime],
                      jobExecutionId: Option[Long],
                      updateLogin: Option[String],
                      updateDate: Option[DateTime])

object SandreCode {
  implicit val dateTimeWrites: Writes[DateTime] = JodaWrites.JodaDateTimeNumberWrites
  implicit val format: OFormat[SandreCode] = Json.format[SandreCode]
}
