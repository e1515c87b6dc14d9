/*
 * Makes a downscaled copy of an image file: getScaledImage creates the output directory if needed,
 * gets the path from FileUtil, scales via getScaledBitmap and writes the result.
 */
package velsadex.spv.suc.helper.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.File
import java.io.IOException

object ImageUtil {

    @Throws(IOException::class)
    fun getScaledImage(targetLength: Int, quality: Int, compressFormat: Bitmap.CompressFormat, outputDirPath: String, outputFilename: String, sourceImage: File): File {
        val dir = File(outputDirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val outputFilePath = FileUtil.getOutputFilePath(compressFormat, outputDirPath, outputFilename, sourceImage)
        val bmp = getScaledBitmap(targetLength, sourceImage)
        FileUtil.writeBitmapToFile(bmp, compressFormat, quality, outputFilePath)
        return File(outputFilePath)
    }

    fun getScaledBitmap(targetLength: Int, sourceImage: File): Bitmap {
        val outOptions = BitmapFactory.Options()
        // A full decode still fills outWidth and outHeight, which the ratio below uses.
        outOptions.inJustDecodeBounds = false

        val unscaledBitmap = BitmapFactory.decodeFile(sourceImage.absolutePath, outOptions)

        var targetWidth = targetLength
        val targetHeight: Int
        val ratio = outOptions.outWidth.toFloat() / outOptions.outHeight
        // The longer side becomes targetLength and the other keeps the aspect ratio: 4000x3000
        // with targetLength 1000 gives 1000x750; a square takes the else branch and gets
        // targetLength on both sides.
        if (outOptions.outWidth > outOptions.outHeight) {
            targetHeight = Math.round(targetWidth / ratio)
        } else {
            // Portrait: the target length applies to the height
            targetHeight = targetLength
            targetWidth = Math.round(targetLength / (1 / ratio))
        }

        return Bitmap.createScaledBitmap(unscaledBitmap, targetWidth, targetHeight, true)
    }
}
