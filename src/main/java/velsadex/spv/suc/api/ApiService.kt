/*
 * Declares the server endpoints as Retrofit calls that RestClient turns into an implementation.
 * Each method returns an unstarted Call with the raw ResponseBody, and the caller runs it and
 * parses the reply itself. Most calls after login send the session id as sid.
 */
package velsadex.spv.suc.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The REST calls, each a form POST under the base URL; a null field is left out of the form.
 */
interface ApiService {

    /**
     * Sends the username and password typed at login together with regid; the User model is filled
     * from this reply, including its sid.
     */
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("username") username: String?, @Field("password") password: String?,
              @Field("regid") regid: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("detail_user")
    fun detailUser(@Field("sid") sid: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("forgot")
    fun forgot(@Field("email") email: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("logout")
    fun logout(@Field("sid") sid: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("check_expired")
    fun checkexpired(@Field("sid") sid: String?): Call<ResponseBody>

    /**
     * limit and offset page through the list, and q is the search text. A null q is dropped from
     * the form, so the whole list is asked for.
     */
    @FormUrlEncoded
    @POST("karyawan")
    fun karyawan(@Field("sid") sid: String?, @Field("limit") limit: Int, @Field("offset") offset: Int,
                 @Field("q") q: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("place")
    fun place(@Field("sid") sid: String?, @Field("limit") limit: Int, @Field("offset") offset: Int,
              @Field("q") q: String?): Call<ResponseBody>

    /**
     * history takes the employee id as a nullable Long, which is dropped when null. historyplace's
     * place id is a non-null String, so it is always sent.
     */
    @FormUrlEncoded
    @POST("history")
    fun history(@Field("sid") sid: String?, @Field("limit") limit: Int, @Field("offset") offset: Int,
                @Field("id_karyawan") csId: Long?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("history_place")
    fun historyplace(@Field("sid") sid: String?, @Field("limit") limit: Int, @Field("offset") offset: Int,
                     @Field("id_jaringan") placeId: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("update_password")
    fun updatePassword(@Field("sid") sid: String?, @Field("password") password: String?): Call<ResponseBody>

    /**
     * Sends all three profile fields in one call; any that is null is left out rather than sent
     * empty.
     */
    @FormUrlEncoded
    @POST("update_profile")
    fun updateProfil(@Field("sid") sid: String?, @Field("name") name: String?, @Field("email") email: String?,
                     @Field("phone") phone: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("update_photo")
    fun updatePhoto(@Field("sid") sid: String?, @Field("photo") photo: String?): Call<ResponseBody>
}
