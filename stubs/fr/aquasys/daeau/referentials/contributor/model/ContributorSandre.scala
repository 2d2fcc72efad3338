// Stand-in for the maker's library fr.aquasys (not served): the contributor model.
package fr.aquasys.daeau.referentials.contributor.model

import org.joda.time.DateTime

// 31 fields, all fixed by positional construction: no JSON format.
case class ContributorSandre(name: Option[String],
                             siret: Option[String],
                             sandreCode: Option[String],
                             creationDate: Option[DateTime],
                             closureDate: Option[DateTime],
                             mnemonic: Option[String],
                             author: Option[String],
                             statusCode: Option[Int],
                             addressNumber: Option[String],
                             addressComplement: Option[String],
                             road: Option[String],
                             locality: Option[String],
                             cityName: Option[String],
                             countryCode: Option[String],
                             comment: Option[String],
                             website: Option[String],
                             email: Option[String],
                             phoneTel: Option[String],
                             mobile: Option[String],
                             fax: Option[String],
                             phoneTelSecond: Option[String],
                             cityCode: Option[String],
                             structureType: Option[Int],
                             otherReference: Option[String],
                             postalCode: Option[String],
                             manager: Option[Int],
                             companyName: Option[String],
                             title: Option[String],
                             jobExecutionId: Option[Long],
                             updateLogin: Option[String],
                             updateDate: Option[DateTime])
