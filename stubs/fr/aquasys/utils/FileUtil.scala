// Stand-in for the maker's library fr.aquasys (not served): folder helpers.
package fr.aquasys.utils

import java.io.File

object FileUtil {

  /** Creates the folder and its missing parents; true when it exists afterwards. */
  def createDir(path: String): Boolean = {
    val dir = new File(path)
    dir.isDirectory || dir.mkdirs()
  }

  /** The path with a trailing separator, so that a file name can be appended. */
  def toPath(path: String): String = if (path.endsWith("/") || path.endsWith(File.separator)) path else path + File.separator
}
