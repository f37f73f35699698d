/*
 * Maps display mode keys to label strings and applies a mode.
 */
package utils

import androidx.appcompat.app.AppCompatDelegate.*
import com.callvpn.ultimatefreevpn.vpn.R

object DisplayModes {
    val DISPLAY_MODES = mapOf("default" to R.string.default_mode, "light" to R.string.light_mode, "dark" to R.string.dark_mode)

    /**
     * "light" and "dark" force night mode off or on. Any other value, null or "default" included,
     * follows the system.
     */
    fun applyMode(value: String?) =
        setDefaultNightMode(mapOf("light" to MODE_NIGHT_NO, "dark" to MODE_NIGHT_YES)[value] ?: MODE_NIGHT_FOLLOW_SYSTEM)
}
