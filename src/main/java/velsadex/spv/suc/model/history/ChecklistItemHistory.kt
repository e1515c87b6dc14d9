/*
 * Gson-mapped record of one checklist item in a past visit. It sits in a category's ceklist list
 * and carries the same id_k_cek key name as that category.
 */
package velsadex.spv.suc.model.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.annotations.PrimaryKey

import java.io.Serializable

open class ChecklistItemHistory : Serializable {

    @SerializedName("id_k_cek_detail")
    @Expose
    @PrimaryKey
    var idKCekDetail: Long? = null
    @SerializedName("id_k_cek")
    @Expose
    var idKCek: Long? = null
    @SerializedName("id_ceklist")
    @Expose
    var idCeklist: Long? = null
    @SerializedName("type")
    @Expose
    var type: String? = null
    @SerializedName("description")
    @Expose
    var description: String? = null
    @SerializedName("options")
    @Expose
    var options: String? = null
    /**
     * Type, options and content stay raw strings, and nothing here parses them, so their format is
     * left to the code that reads them.
     */
    @SerializedName("content")
    @Expose
    var content: String? = null
    @SerializedName("sorting")
    @Expose
    var sorting: Long? = null

}
