package utils

import java.io.File

object FolderUtil {

  /**
   * The files of a folder whose names end with one of the extensions, none when the folder is missing.
   */
  def getListOfFilesWithExtensions(dir: File, extensions: Seq[String]): List[File] =
    Option(dir.listFiles).map(_.toList).getOrElse(Nil)
      .filter(file => file.isFile && extensions.exists(file.getName.endsWith))
}
