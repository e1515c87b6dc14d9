/*
 * Holds one record decoded by Gson from JSON, with exactly the same keys and field types as CS. It
 * is a separate class, though, so data moves between the two only by copying fields. Keys missing
 * from the JSON or sent as null leave their fields null, and every field is exposed to Gson.
 */
package velsadex.spv.suc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * With no declared serialVersionUID, Java serialization computes one from the fields, so any
 * change to this list breaks reading instances serialized before it.
 */
class History : Serializable {

    @SerializedName("id_cms_privileges")
    @Expose
    var idCmsPrivileges: Long? = null

    @SerializedName("timezone")
    @Expose
    var timezone: String? = null

    @SerializedName("id_leader")
    @Expose
    var idLeader: Long? = null

    @SerializedName("id_cms_users")
    @Expose
    var idCmsUsers: Long? = null

    @SerializedName("last_offline_at")
    @Expose
    var lastOfflineAt: String? = null

    @SerializedName("latitude")
    @Expose
    var latitude: String? = null

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("regid")
    @Expose
    var regid: String? = null

    @SerializedName("login_at")
    @Expose
    var loginAt: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("id_klien_perusahaan")
    @Expose
    var idKlienPerusahaan: Long? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("login_useragent")
    @Expose
    var loginUseragent: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("nik")
    @Expose
    var nik: String? = null

    @SerializedName("login_session")
    @Expose
    var loginSession: String? = null

    /**
     * The id is a nullable Long, and a JSON number beyond Long range makes Gson fail the whole
     * parse.
     */
    @SerializedName("id")
    @Expose
    var id: Long? = null

    @SerializedName("id_cms_companies")
    @Expose
    var idCmsCompanies: Long? = null

    @SerializedName("last_online_at")
    @Expose
    var lastOnlineAt: String? = null

    @SerializedName("id_area")
    @Expose
    var idArea: Long? = null

    /**
     * Longitude, like latitude, is text and needs parsing before numeric use.
     */
    @SerializedName("longitude")
    @Expose
    var longitude: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("photo")
    @Expose
    var photo: String? = null

    @SerializedName("id_divisi")
    @Expose
    var idDivisi: Long? = null

}
