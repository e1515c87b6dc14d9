/*
 * Holds app-wide constants in one object: a log tag, base URLs, a channel id, a map bounding box,
 * string keys, request and result codes, command and state names, and checklist field type labels.
 */
package velsadex.spv.suc.helper.util

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

object Cons {
    /**
     * Only TAG and USER are compile-time const values; the rest are ordinary vals set up when the
     * object is first loaded.
     */
    const val TAG = "cs spv"

    val XURL_BASE = "http://devhost.example/app_cs/public/"
    val XXURL_BASE = "http://portal.example/cs/public/"
    val XXXURL_BASE = "http://portal.example/cs/public/"
    val XXXXURL_BASE = "http://cs.portal.example/api/"
    val URL_BASE = "https://suc.portal.example/api/"

    val CHANNEL_ID = "uploader"

    /**
     * LatLngBounds takes the southwest corner first and the northeast corner second, so this spans
     * latitude -11.56 to 7.75 and longitude 94.49 to 141.95.
     */
    val BOUNDS_ID = LatLngBounds(LatLng(-11.56, 94.49), LatLng(7.75, 141.95))

    val TAG_TITLE = "title"
    val TAG_CONTENT = "content"
    val TAG_COMMAND = "action"
    val TAG_TYPE = "type"
    val TAG_LOCATION = "location"
    val TAG_ID = "id"

    const val USER = 1

    val KEY_NAME = "name"
    val KEY_KODE = "kode"
    val KEY_ADDRSS = "addrss"
    val KEY_DATE = "date"
    val KEY_URL = "url"

    val KEY_ID = "id"
    val KEY_ID_CHECKIN = "id_checkin"
    val KEY_ID_JARINGAN = "id_jaringan"
    val KEY_LAT = "lat"
    val KEY_LNG = "lng"
    val KEY_EMAIL = "email"
    val KEY_PHOTO = "foto"
    val KEY_DATA = "data"

    val REQ_PROFILE = 500
    val REQ_FORGOT = 501
    val REQ_PHOTO = 504
    val REQ_CHECKLIST = 502
    val REQ_APP_LIST = 598
    val REQ_DEV_SETTING = 599

    /**
     * Each result code is its request code plus 100 (504 pairs with 604), and the app list and dev
     * setting requests have no result code.
     */
    val RES_PROFILE = 600
    val RES_FORGOT = 601
    val RES_PHOTO = 604
    val RES_CHECKLIST = 602

    val CMD_LOGOUT = "logout"
    val CMD_DONE = "komplain_done"
    val CMD_PROCESS = "komplain_process"

    val STATE_ACTIVE = "active"
    val STATE_EXPIRED = "expired"

    val CHECKLIST_TYPE_INPUT = "Input Text"
    val CHECKLIST_TYPE_UPLOAD = "Upload"
    val CHECKLIST_TYPE_CHECKBOX = "Check Button"
    val CHECKLIST_TYPE_RADIO = "Radio Button"
    val CHECKLIST_TYPE_TEXT = "Text Area"
}
