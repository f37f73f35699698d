/*
 * Builds a new Retrofit client per call: the base URL comes from the api_url string resource, and
 * Gson turns the body of GET servers into a list of Server.
 */
package api

import android.content.Context
import com.callvpn.ultimatefreevpn.vpn.R
import com.callvpn.ultimatefreevpn.vpn.data.models.Server
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface ApiService {
    @GET("servers")
    suspend fun getServers(): Response<List<Server>>
}

object ApiClient {
    fun getService(context: Context) = Retrofit.Builder().baseUrl(context.getString(R.string.api_url))
        .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)
}
