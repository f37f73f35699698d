/*
 * Shows and cancels one ongoing notification under the fixed ID 1, so showing it again replaces
 * it, and a tap opens the given activity class.
 */
package utils

import android.app.NotificationChannel
import android.app.NotificationManager.IMPORTANCE_LOW
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.callvpn.ultimatefreevpn.vpn.R

object NotificationHelper {
    private const val ID = 1

    fun showPersistentNotification(context: Context, activityClass: Class<*>) {
        val name = context.getString(R.string.app_name)
        val manager = NotificationManagerCompat.from(context)
        // The app name serves as both the channel ID and the channel name.
        manager.createNotificationChannel(NotificationChannel(name, name, IMPORTANCE_LOW))
        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later.
        val tap = PendingIntent.getActivity(context, 0, Intent(context, activityClass), PendingIntent.FLAG_IMMUTABLE)
        // Ongoing, so the user cannot swipe it away.
        manager.notify(ID, NotificationCompat.Builder(context, name).setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(name).setContentIntent(tap).setOngoing(true).build())
    }

    fun cancelPersistentNotification(context: Context) = NotificationManagerCompat.from(context).cancel(ID)
}
