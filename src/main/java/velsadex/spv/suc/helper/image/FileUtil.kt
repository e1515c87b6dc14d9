/*
 * Builds output paths for compressed bitmaps and writes a bitmap to such a path.
 */
package velsadex.spv.suc.helper.image

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

object FileUtil {
    @Throws(IOException::class)
    fun getOutputFilePath(compressFormat: Bitmap.CompressFormat, outputDirPath: String, outputFilename: String?, sourceImage: File): String {
        var outputName: String? = null

        val name: String = sourceImage.getName()
        var extension: String = "." + compressFormat.name.toLowerCase(Locale.US).replace("jpeg", "jpg")
        if (null == outputFilename) {
            var pos = name.lastIndexOf('.')
            outputName = if(pos == -1) {
                name + extension
            } else {
                name.substring(0, pos) + extension
            }
        } else {
            outputName = outputFilename + extension
        }

        return outputDirPath + File.separator + outputName
    }
    @Throws(IOException::class)
    fun writeBitmapToFile(bitmap: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int, filePath: String) {
        val out = FileOutputStream(filePath)
        try {
            bitmap.compress(compressFormat, quality, out)
        } finally {
            out.flush()
            out.close()
        }
    }

}
