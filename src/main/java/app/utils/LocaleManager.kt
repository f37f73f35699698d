/*
 * Lists supported language codes and names each one in its own language, so "de" gives "Deutsch";
 * "default" shows the system default string.
 */
package utils

import android.content.Context
import com.callvpn.ultimatefreevpn.vpn.R
import java.util.Locale

object LocaleManager {
    val supportedLanguages = listOf("default", "en", "de")

    fun languageNameToDisplayString(context: Context, code: String) =
        if (code == "default") context.getString(R.string.system_default) else Locale(code).let { it.getDisplayName(it) }
}
