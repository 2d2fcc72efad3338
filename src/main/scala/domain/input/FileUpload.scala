/*
 * Pairs a file name with its content held as a string.
 */
package domain.input

case class FileUpload(name: String, content: String)
