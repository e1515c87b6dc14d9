/*
 * Gson-mapped record of one past kunjungan: its number, the jaringan fields, the karyawan fields,
 * check-in and check-out times with coordinates, a photo, and the nested checklist categories.
 * Each field is nullable with a null default, so an absent JSON key leaves the field null instead
 * of failing the parse. As Serializable, a record can travel whole through Java serialization
 * along with its nested lists.
 */
package velsadex.spv.suc.model.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.annotations.PrimaryKey

import java.io.Serializable

open class KunjunganHistory : Serializable {

    @SerializedName("id_kunjungan")
    @Expose
    @PrimaryKey
    var idKunjungan: Long? = null
    @SerializedName("no_kunjungan")
    @Expose
    var noKunjungan: String? = null
    @SerializedName("id_jaringan")
    @Expose
    var idJaringan: Long? = null
    @SerializedName("no_jaringan")
    @Expose
    var noJaringan: String? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("address")
    @Expose
    var address: String? = null
    /**
     * Latitude and longitude, here and for check-in and check-out, are the raw strings sent and
     * must be parsed before any numeric use.
     */
    @SerializedName("latitude")
    @Expose
    var latitude: String? = null
    @SerializedName("longitude")
    @Expose
    var longitude: String? = null
    @SerializedName("karyawan_name")
    @Expose
    var karyawanName: String? = null
    @SerializedName("karyawan_photo")
    @Expose
    var karyawanPhoto: String? = null
    @SerializedName("id_karyawan")
    @Expose
    var idKaryawan: Long? = null
    @SerializedName("checkin_at")
    @Expose
    var checkinAt: String? = null
    @SerializedName("checkin_latitude")
    @Expose
    var checkinLatitude: String? = null
    @SerializedName("checkin_longitude")
    @Expose
    var checkinLongitude: String? = null
    @SerializedName("checkout_at")
    @Expose
    var checkoutAt: String? = null
    @SerializedName("checkout_latitude")
    @Expose
    var checkoutLatitude: String? = null
    @SerializedName("checkout_longitude")
    @Expose
    var checkoutLongitude: String? = null
    @SerializedName("photo")
    @Expose
    var photo: String? = null
    @SerializedName("kategori_ceklist")
    @Expose
    var kategoriCeklist: List<ChecklistCategoryHistory>? = null

}
