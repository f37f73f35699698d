/*
 * Writes debug and error messages to Android's log under one tag.
 */
package logging

import android.util.Log

object Logger {
    const val TAG = "App"

    fun debug(message: String) = Log.d(TAG, message)

    fun error(e: Throwable, message: String) = Log.e(TAG, message, e)
}
