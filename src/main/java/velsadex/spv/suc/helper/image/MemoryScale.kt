package velsadex.spv.suc.helper.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

import velsadex.spv.suc.helper.util.See

object MemoryScale {

    /**
     * limit is in KB. The bitmap is returned unchanged and the file is left alone when the file is
     * already within the limit; otherwise the file is rewritten as a JPEG of the bitmap, at lower
     * quality each pass, until it is within the limit or quality 10 has been written.
     */
    fun scaleDownBitmap(bitmap: Bitmap, file: File, limit: Int): Bitmap {

        See.log("size image awal", "" + file.length() / 1024)

        // Integer division rounds down, so a 1,535-byte file counts as 1 KB.
        if (file.length() / 1024 <= limit) {
            See.log("size original returned")
            return bitmap
        }

        See.log("size 1")
        try {

            See.log("size 2")
            var quality = 80

            while (file.length() / 1024 > limit && quality > 0) {

                See.log("size original edit", "" + file.length() / 1024)
                // Each pass rewrites the file as a JPEG 10 quality points lower, from 80 down to 10.
                FileOutputStream(file).use { outStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream)
                }
                quality -= 10

                See.log("size image reduce", "" + file.length() / 1024)
            }

        } catch (e: FileNotFoundException) {
            See.log("size 3")
            e.printStackTrace()
        }

        See.log("size 4")
        return bitmap
    }

    /**
     * Overwrites file in place with a JPEG subsampled to roughly 50x50 or larger. Any exception
     * returns null.
     */
    fun scaleDownFile(file: File): File? {
        try {
            val destWidth = 50
            val destHeight = 50

            // Decode image size
            val boundsOptions = BitmapFactory.Options()

            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            boundsOptions.inJustDecodeBounds = true
            val fis = FileInputStream(file)
            BitmapFactory.decodeStream(fis, null, boundsOptions)
            fis.close()

            var scale = 1
            // This keeps doubling while both halved sides stay at least 50. A 4000x3000 image
            // stops at scale 32, which decodes to about 125x93.
            while (boundsOptions.outWidth / scale / 2 >= destWidth && boundsOptions.outHeight / scale / 2 >= destHeight) {
                scale *= 2
            }

            // Decode with inSampleSize
            val sampleOptions = BitmapFactory.Options()
            sampleOptions.inSampleSize = scale
            val fis2 = FileInputStream(file)
            val selectedBitmap = BitmapFactory.decodeStream(fis2, null, sampleOptions)
            fis2.close()

            file.createNewFile()
            val outputStream = FileOutputStream(file)

            outputStream.use { selectedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            Log.e("length", "" + file.length())
            return file

        } catch (e: Exception) {
            return null
        }

    }
}
