/*
 * Gson-mapped petugas entry for a keluhan, with id, name, photo and a selection flag.
 */
package velsadex.spv.suc.model.keluhan

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class KeluhanPetugas : Serializable {

    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("photo")
    @Expose
    var photo: String? = null
    /**
     * Nullable, so an absent is_select stays null, which callers must treat apart from false.
     */
    @SerializedName("is_select")
    @Expose
    var isSelect: Boolean? = null

    companion object {

        private const val serialVersionUID: Long = 1L
    }

}
