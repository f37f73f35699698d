/*
 * Holds a server's name and host, and maps auto mode values to display text by their position.
 */
package com.callvpn.ultimatefreevpn.vpn.data.models

import android.content.Context
import com.callvpn.ultimatefreevpn.vpn.R

data class Server(val name: String, val host: String) {
    companion object {
        fun getAutoModeValues() = arrayOf("fastest", "random", "off")

        fun getAutoModeEntries(context: Context) = context.resources.getStringArray(R.array.auto_modes)

        /**
         * indexOf gives -1 for null or unknown values, which fall back to auto_unknown. For
         * example, "random" is index 1 and takes the second auto_modes entry.
         */
        fun getAutoModeString(context: Context, value: String?) =
            getAutoModeEntries(context).getOrElse(getAutoModeValues().indexOf(value)) { context.getString(R.string.auto_unknown) }
    }
}
