package velsadex.spv.suc.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A place (jaringan) from the place list; it travels to PlaceDetailActivity as an Intent extra.
 */
class Place : Serializable {

    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("photo")
    @Expose
    var photo: String? = null

}
