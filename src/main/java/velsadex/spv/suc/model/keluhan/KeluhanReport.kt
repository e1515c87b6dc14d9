/*
 * Gson-mapped report on a keluhan: a description plus its own image list, in the same KeluhanImage
 * shape the keluhan uses.
 */
package velsadex.spv.suc.model.keluhan

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class KeluhanReport : Serializable {

    @SerializedName("report_deskripsi")
    @Expose
    var reportDeskripsi: String? = null
    @SerializedName("report_images")
    @Expose
    var reportImages: List<KeluhanImage>? = null

    companion object {

        private const val serialVersionUID: Long = 1L
    }

}
