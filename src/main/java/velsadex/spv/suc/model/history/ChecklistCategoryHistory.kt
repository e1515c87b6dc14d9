/*
 * Gson-mapped record of one checklist category within a past visit. Each field reads the
 * snake_case JSON key named beside it and stays null when that key is missing.
 */
package velsadex.spv.suc.model.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class ChecklistCategoryHistory : Serializable {

    @SerializedName("nama")
    @Expose
    var nama: String? = null
    @SerializedName("id_k_cek")
    @Expose
    var idKCek: Long? = null
    @SerializedName("id_kunjungan")
    @Expose
    var idKunjungan: Long? = null
    @SerializedName("id_kategori_ceklist")
    @Expose
    var idKategoriCeklist: Long? = null
    @SerializedName("ceklist")
    @Expose
    var ceklist: List<ChecklistItemHistory>? = null

}
