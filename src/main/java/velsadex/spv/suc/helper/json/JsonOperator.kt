/*
 * Writes a Gson JSON tree to a new file in the given directory, creating the directory first,
 * naming the file with DateTimeMasker.generateNameJson and printing the JSON pretty and as UTF-8.
 */
package velsadex.spv.suc.helper.json

import android.os.Build

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement

import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets

import velsadex.spv.suc.helper.masker.DateTimeMasker
import velsadex.spv.suc.helper.util.See

object JsonOperator {

    fun saveJson(`object`: JsonElement, directory: String): File {
        val dir = File(directory)


        val generatedFilename = DateTimeMasker.generateNameJson()
        val fileOut = File(dir, generatedFilename)

        var fos: OutputStream? = null

        var gson = GsonBuilder()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create()

        // Failures opening or writing the file are only logged below; fileOut is returned either
        // way.
        try {
            dir.mkdirs()
            fos = FileOutputStream(fileOut)
            val writer: BufferedWriter
            // Both branches write UTF-8; StandardCharsets exists only from API 19, so older
            // versions name the charset as a string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                writer = BufferedWriter(OutputStreamWriter(fos, StandardCharsets.UTF_8))
            } else {
                writer = BufferedWriter(OutputStreamWriter(fos, "UTF-8"))
            }
            gson.toJson(`object`, writer)
            // Closing the writer pushes its buffered JSON into fos.
            writer.close()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            See.log("File not found")
        } catch (e: IOException) {
            e.printStackTrace()
            See.log("IO Exception")

        } finally {
            // Closes fos also when an exception skipped writer.close().
            if (fos != null) {
                try {
                    fos.flush()
                    fos.close()
                } catch (e: IOException) {
                    See.log("Finally")
                }

            }
        }

        return fileOut
    }
}
