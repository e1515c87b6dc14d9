/*
 * Gson-mapped payload for submitting a keluhan. Unlike the other types it is not Serializable, so
 * only Gson handles it.
 */
package velsadex.spv.suc.model.keluhan

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class KeluhanSend {

    @SerializedName("id_jaringan")
    @Expose
    var idJaringan: String? = null
    @SerializedName("deskripsi")
    @Expose
    var deskripsi: String? = null
    @SerializedName("images")
    @Expose
    var images: List<KeluhanImage>? = null

}
