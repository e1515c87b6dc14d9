/*
 * Gson-mapped option with an id and a name, whose text form is the name.
 */
package velsadex.spv.suc.model.keluhan

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class KeluhanLokasi : Serializable {

    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("name")
    @Expose
    var name: String? = null

    /**
     * Kotlin's null-safe toString yields the text "null" when name is missing.
     */
    override fun toString(): String {
        return name.toString()
    }

    companion object {

        private const val serialVersionUID: Long = 1L
    }

}
