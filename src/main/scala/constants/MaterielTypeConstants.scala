/*
 * Holds the category keys of materiel types and the severity levels written to job logs.
 */
package constants

object MaterielTypeConstants {
  val MAT_SITUATIONS_STATE = "MAT_SITUATIONS.CODEETAT"
  val MAT_TYPE = "MAT_TYPE"

  val ERROR = "ERROR"
  val INFO = "INFO"
  val WARNING = "WARNING"
}
