/*
 * Prepares bitmaps for display, storage and transfer. handleSamplingAndRotationBitmap loads a
 * picked image from a content Uri at reduced size: it decodes only the bounds, chooses a sample
 * size with calculateInSampleSize, decodes again, then turns the result upright through
 * rotateImageIfRequired and rotateImage. The other helpers stand alone: cropping away transparent
 * borders, shrinking to fit a square bound, writing a PNG into the public Pictures directory, and
 * converting between bitmaps and Base64 PNG text.
 */
package velsadex.spv.suc.helper.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.support.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object BitmapOperator {
    /**
     * Scans every pixel for the bounding box of those with non-zero alpha, the top byte of the
     * ARGB value. Example: in a 10x10 bitmap whose only opaque pixels are at (2,3) and (5,7), the
     * crop starts at (2,3) and is 4 wide and 5 high. If no pixel is opaque, maxX stays -1 below
     * minX and null is returned.
     */
    fun cropBitmapTransparency(sourceBitmap: Bitmap): Bitmap? {
        var minX = sourceBitmap.width
        var minY = sourceBitmap.height
        var maxX = -1
        var maxY = -1
        for (y in 0 until sourceBitmap.height) {
            for (x in 0 until sourceBitmap.width) {
                val alpha = sourceBitmap.getPixel(x, y) shr 24 and 255
                if (alpha > 0) // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x
                    if (x > maxX)
                        maxX = x
                    if (y < minY)
                        minY = y
                    if (y > maxY)
                        maxY = y
                }
            }
        }
        return if (maxX < minX || maxY < minY) null else // Bitmap is entirely transparent
            Bitmap.createBitmap(sourceBitmap, minX, minY, maxX - minX + 1, maxY - minY + 1)
    }

    /**
     * Keeps the aspect ratio by scaling the longer side down to maxSize. Example: 2000x1000 with
     * maxSize 500 gives ratio 4, so the output is 500x250; a square image becomes maxSize on both
     * sides. A bitmap that already fits is returned itself, not a copy.
     */
    fun resizeBitmap(bitmap: Bitmap, maxSize: Double): Bitmap {
        var width = bitmap.width.toDouble()
        var height = bitmap.height.toDouble()

        if (width <= maxSize && height <= maxSize) {
            return bitmap
        } else if (width > maxSize || height > maxSize) {
            if (width > height) {
                val ratio = width / maxSize
                height = height / ratio
                width = maxSize
            } else if (width < height) {
                val ratio = height / maxSize
                width = width / ratio
                height = maxSize
            } else {
                width = maxSize
                height = maxSize
            }
        }

        var outputX = width.toInt()
        var outputY = height.toInt()
        val output = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888)

        val ratioX = outputX / bitmap.width.toFloat()
        val ratioY = outputY / bitmap.height.toFloat()
        // The source is drawn centred on the output's middle and the matrix scales about that same
        // point, so the scaled image lands exactly on the output. For 2000x1000 into 500x250 the
        // draw starts at (-750,-375), and a scale of 0.25 about (250,125) moves that corner to
        // (0,0).
        val middleX = outputX / 2.0f
        val middleY = outputY / 2.0f

        val scaleMatrix = Matrix()
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)

        val canvas = Canvas(output)
        canvas.setMatrix(scaleMatrix)
        canvas.drawBitmap(
            bitmap,
            middleX - bitmap.width / 2,
            middleY - bitmap.height / 2,
            Paint(Paint.FILTER_BITMAP_FLAG)
        )

        return output
    }

    @Throws(IOException::class)
    fun storeImage(image: Bitmap): Boolean {
        val pictureFile = saveImageFile()
        if (pictureFile == null) {
            return false
        }
        // Errors from creating the file propagate. A write IOException gives false.
        try {
            val fos = FileOutputStream(pictureFile)
            // PNG is lossless, so the quality argument of 100 does not change the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.close()
        } catch (e: IOException) {
            return false
        }

        return true
    }
    /**
     * createTempFile puts a generated part between prefix and suffix, so names stay unique within
     * the same second. It creates the empty file in the public Pictures directory or throws
     * IOException.
     */
    @Throws(IOException::class)
    fun saveImageFile(): File? {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return File.createTempFile(
            "CARD_${timeStamp}_",
            ".png",
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        )
    }
    /**
     * Each step opens a fresh stream from the Uri because a consumed stream cannot be rewound: one
     * for the bounds, one for the pixels, and one in rotateImageIfRequired for the EXIF data.
     */
    @Throws(IOException::class)
    fun handleSamplingAndRotationBitmap(context: Context, selectedImage: Uri): Bitmap? {
        val MAX_HEIGHT = 512
        val MAX_WIDTH = 512

        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        // With this flag the decode only fills outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true
        var imageStream = context.contentResolver.openInputStream(selectedImage)
        BitmapFactory.decodeStream(imageStream, null, options)
        imageStream!!.close()

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        imageStream = context.contentResolver.openInputStream(selectedImage)
        var img = BitmapFactory.decodeStream(imageStream, null, options)
        imageStream?.close()

        img = rotateImageIfRequired(context, img, selectedImage)
        return img
    }
    /**
     * Starts from the smaller of the rounded height and width ratios, then raises it until the
     * sampled pixel count is at most twice the requested area. Example: 4000x3000 against 512x512
     * gives ratios 6 and 8, so 6; 12,000,000 / 36 is about 333,333, under the cap of 524,288, so 6
     * is returned. An image within both bounds keeps 1.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int
    ): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())

            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
            val totalPixels = (width * height).toFloat()
            val totalReqPixelsCap = (reqWidth * reqHeight * 2).toFloat()
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++
            }
        }
        return inSampleSize
    }

    /**
     * Only the three rotation values of the EXIF orientation are handled; flipped or missing
     * orientations return the bitmap unchanged.
     */
    @Throws(IOException::class)
    fun rotateImageIfRequired(context: Context, img: Bitmap?, selectedImage: Uri): Bitmap? {
        val input = context.contentResolver.openInputStream(selectedImage)
        // The support library's ExifInterface reads the EXIF data from the content stream on every
        // API level; a content Uri's path is no file path.
        val ei = ExifInterface(input!!)
        input.close()

        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(img, 90)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(img, 180)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(img, 270)
            else -> img
        }
    }

    /**
     * Recycles the source bitmap after copying, so callers must use only the returned one.
     */
    private fun rotateImage(img: Bitmap?, degree: Int): Bitmap {

        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        val rotatedImg =
            Bitmap.createBitmap(img!!, 0, 0, img.width, img.height, matrix, true)
        img.recycle()
        return rotatedImg
    }
    /**
     * Base64.DEFAULT inserts line breaks in the text; decodeBase64 accepts them because flag 0 is
     * the same default.
     */
    fun encodeToBase64(image: Bitmap): String {
        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val b = baos.toByteArray()
        return Base64.encodeToString(b, Base64.DEFAULT)
    }

    // method for base64 to bitmap
    fun decodeBase64(input: String): Bitmap {
        val decodedByte = Base64.decode(input, 0)
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.size)
    }
}
