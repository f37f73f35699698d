/*
 * Reads default shared preferences through a context that must be assigned before any call.
 * Missing keys give the "default" language and 3 retries.
 */
package utils

import android.content.Context
import androidx.preference.PreferenceManager

object Prefs {
    lateinit var context: Context

    fun preferences() = PreferenceManager.getDefaultSharedPreferences(context)

    fun currentLanguage() = preferences().getString("lang", "default")!!

    fun reconnectRetries() = preferences().getInt("reconnect_retries", 3)
}
