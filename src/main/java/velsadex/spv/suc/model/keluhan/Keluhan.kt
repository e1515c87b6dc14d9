/*
 * Gson-mapped keluhan record with jaringan and leader details, status, timing strings, attached
 * images, one nested report and a list of petugas. Ids land in String fields, which Gson fills
 * from JSON strings or numbers alike. Each nested type is Serializable as well, which Java
 * serialization of the whole record requires.
 */
package velsadex.spv.suc.model.keluhan

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class Keluhan : Serializable {

    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("id_jaringan")
    @Expose
    var idJaringan: String? = null
    @SerializedName("jaringan_name")
    @Expose
    var jaringanName: String? = null
    @SerializedName("leader_nama")
    @Expose
    var leaderNama: String? = null
    @SerializedName("leader_foto")
    @Expose
    var leaderFoto: String? = null
    @SerializedName("jaringan_address")
    @Expose
    var jaringanAddress: String? = null
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("deskripsi")
    @Expose
    var deskripsi: String? = null
    @SerializedName("no_komplain")
    @Expose
    var noKomplain: String? = null
    /**
     * created_at, done_at and durasi stay as the strings sent, and no date parsing happens here.
     */
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null
    @SerializedName("done_at")
    @Expose
    var doneAt: String? = null
    @SerializedName("durasi")
    @Expose
    var durasi: String? = null
    @SerializedName("images")
    @Expose
    var images: List<KeluhanImage>? = null
    @SerializedName("report_proses")
    @Expose
    var reportProses: KeluhanReport? = null
    @SerializedName("list_petugas")
    @Expose
    var listPetugas: List<KeluhanPetugas>? = null

    companion object {

        /**
         * Fixed stream version: reading a serialized record whose stored value differs fails.
         */
        private const val serialVersionUID: Long = 1
    }

}
