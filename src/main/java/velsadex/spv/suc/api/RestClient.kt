package velsadex.spv.suc.api

import retrofit2.Retrofit
import velsadex.spv.suc.helper.util.Cons

/**
 * One Retrofit client for the app. The base URL is the system property api.url when it is set
 * (a server on this machine), else Cons.URL_BASE; it is read when the client is first built.
 */
object RestClient {

    private var apiService: ApiService? = null

    fun getClient(): ApiService {
        if (apiService == null) {
            apiService = Retrofit.Builder()
                    .baseUrl(System.getProperty("api.url") ?: Cons.URL_BASE)
                    .build()
                    .create(ApiService::class.java)
        }
        return apiService!!
    }
}
