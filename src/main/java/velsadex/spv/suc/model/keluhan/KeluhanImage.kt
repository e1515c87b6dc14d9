/*
 * Gson-mapped image attachment, reused by Keluhan, KeluhanReport and KeluhanSend. Filename, image
 * and extension are plain strings, and no decoding happens here.
 */
package velsadex.spv.suc.model.keluhan

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class KeluhanImage : Serializable {

    @SerializedName("filename")
    @Expose
    var filename: String? = null
    @SerializedName("image")
    @Expose
    var image: String? = null
    @SerializedName("extension")
    @Expose
    var extension: String? = null

    companion object {

        private const val serialVersionUID: Long = 1L
    }

}
