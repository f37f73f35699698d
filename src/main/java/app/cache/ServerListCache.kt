/*
 * Writes the server list as Gson JSON to servers.json in the cache directory, replacing any
 * earlier content.
 */
package cache

import android.content.Context
import com.callvpn.ultimatefreevpn.vpn.data.models.Server
import com.google.gson.Gson
import java.io.File

object ServerListCache {
    fun store(context: Context, list: List<Server>) = File(context.cacheDir, "servers.json").writeText(Gson().toJson(list))
}
