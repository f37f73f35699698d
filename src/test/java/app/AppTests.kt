/*
 * Robolectric tests that drive MainActivity through its UI. launch builds a resumed activity,
 * servers reads the shown names, and refresh clicks the refresh button and pumps the main looper
 * until a condition holds. Launcher serves the JSON file named by the servers system property and
 * prints the title and the list. AppTest opens settings from the menu to check summaries,
 * language, the notification, display mode, the ads and system-settings entries, and how
 * refreshing servers behaves.
 */
package app

import android.app.NotificationManager
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.*
import app.fragments.PreferencesFragment
import com.callvpn.ultimatefreevpn.vpn.R
import com.callvpn.ultimatefreevpn.vpn.activities.MainActivity
import com.callvpn.ultimatefreevpn.vpn.helpers.AdsManager
import logging.Logger
import org.junit.Test
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import server.ApiServer

/**
 * setup runs create, start and resume, then makes the activity visible.
 */
fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

/**
 * Each adapter item is a server name, and an empty list gives an empty result.
 */
fun MainActivity.servers() = findViewById<ListView>(R.id.servers)!!.run { (0 until count).map { getItemAtPosition(it) } }

/**
 * Polls up to 50 times at 100 ms, about 5 s in all, and returns as soon as done holds. If it never
 * does, the loop just ends and the caller's assertions decide the result.
 */
fun MainActivity.refresh(done: () -> Boolean) {
    findViewById<View>(R.id.refresh)!!.performClick()
    repeat(50) {
        // Idling runs queued main-thread work, such as the coroutine resuming after the response
        // arrives.
        shadowOf(getMainLooper()).idle()
        if (done()) return
        Thread.sleep(100)
    }
}

@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun run() {
        // The servers system property must name a readable file.
        ApiServer.serve(File(System.getProperty("servers")))
        val main = launch().get()
        main.refresh { main.servers().isNotEmpty() }
        println("${main.title}\n${main.servers().joinToString("\n")}")
    }
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val controller = launch()
    /**
     * A getter, so each use reads the controller's activity anew rather than once at construction.
     */
    private val main get() = controller.get()

    /**
     * Menu item 0 is the only item. Idling commits the replace transaction, so the settings
     * fragment is then the first fragment.
     */
    private fun settings(): PreferencesFragment {
        shadowOf(main).clickMenuItem(0)
        shadowOf(getMainLooper()).idle()
        return main.supportFragmentManager.fragments[0] as PreferencesFragment
    }

    private operator fun PreferencesFragment.get(key: String): Preference = findPreference(key)!!

    /**
     * True if any log line under Logger.TAG has exactly this message.
     */
    private fun logged(message: String) = ShadowLog.getLogsForTag(Logger.TAG).any { it.msg == message }

    @Test
    fun startShowsServersAndMenuOpensSettingsWithSummaries() {
        assertEquals("Servers", main.title)
        val settings = settings()
        assertEquals("Settings", main.title)
        // The last three read through the StringCipher stand-in: defaults.
        val keys = listOf("lang", "reconnect_retries", "reconnect_timeout", "display_mode", "auto_mode")
        assertEquals(listOf("System default", "3 retries", "8 s", "Default", "Unknown"), keys.map { "${settings[it].summary}" })
    }

    @Test
    fun languageChoiceRecreatesActivityInIt() {
        val lang = settings()["lang"] as ListPreference
        assertEquals("Deutsch", lang.entries[lang.findIndexOfValue("de")])
        lang.value = "de"
        shadowOf(getMainLooper()).idle()
        // Recreation re-runs onCreate, which copies the new default locale into the configuration.
        assertEquals("de", main.resources.configuration.locales[0].language)
        assertEquals("Deutsch", settings()["lang"].summary)
    }

    @Test
    fun persistentNotificationFollowsSwitch() {
        val switch = settings()["persistent_notif"] as TwoStatePreference
        val notifications = shadowOf(main.getSystemService(NotificationManager::class.java))
        // Setting false first makes the next line a real change to true, whatever was stored
        // before.
        switch.isChecked = false
        switch.isChecked = true
        // single fails unless exactly one notification is posted.
        val tap = notifications.allNotifications.single().contentIntent
        assertEquals(MainActivity::class.java.name, shadowOf(tap).savedIntent.component!!.className)
        switch.isChecked = false
        assertEquals(0, notifications.size())
    }

    @Test
    fun listAndSeekBarChangesRefreshSummaries() {
        val settings = settings()
        (settings["reconnect_retries"] as SeekBarPreference).value = 7
        assertEquals("7 retries", settings["reconnect_retries"].summary)
        val auto = settings["auto_mode"] as ListPreference
        assertEquals("Random", auto.entries[auto.findIndexOfValue("random")])
        val mode = settings["display_mode"] as ListPreference
        mode.value = "dark"
        assertEquals("Dark", mode.summary)
        // Matches DisplayModes' mapping of "dark" to MODE_NIGHT_YES.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun entriesReachAdsConsentAndSystemSettingsOrToast() {
        // The flag is true only while settings builds the screen, so whether reset_gdpr is shown
        // depends on the value seen then.
        AdsManager.consentRequired = true
        val settings = settings()
        AdsManager.consentRequired = false
        assertTrue(settings["reset_gdpr"].isShown)
        settings["reset_gdpr"].performClick()
        assertTrue(logged("Ads consent reset"))
        val app = shadowOf(main.application)
        settings["go_to_info_page_key"].performClick()
        assertEquals("package:com.callvpn.ultimatefreevpn.vpn", app.nextStartedActivity.dataString)
        // With activity checks on, starting an intent that nothing resolves fails, and the entry
        // must then show the toast.
        app.checkActivities(true)
        settings["go_to_vpn_settings"].performClick()
        assertEquals("No app found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refreshReplacesStoredShownAndCachedServersAndAFailureKeepsThem() {
        val servers = """[{"name":"B","host":"b"},{"name":"C","host":"c"}]"""
        val file = File(main.filesDir, "api.json")
        // The file is read again on each request, so each rewrite changes the next response.
        val api = ApiServer.serve(file)
        file.writeText("""[{"name":"A","host":"a"}]""")
        main.refresh { main.servers() == listOf("A") }
        file.writeText(servers)
        main.refresh { main.servers().size == 2 }
        // Stopping with no delay makes the next refresh fail.
        api.stop(0)
        main.refresh { logged("updateServers error") }
        assertTrue(logged("updateServers error"))
        assertEquals(listOf("B", "C"), main.servers())
        // A fresh activity reads the database, so the last successful list must have been stored.
        assertEquals(listOf("B", "C"), launch().get().servers())
        // The cache must hold exactly the last served JSON, so the failed refresh left it
        // unchanged.
        assertEquals(servers, File(main.cacheDir, "servers.json").readText())
    }
}
