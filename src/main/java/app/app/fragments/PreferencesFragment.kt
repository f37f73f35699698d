/*
 * Builds the settings screen from an XML resource, fills the choices of the language, auto-mode
 * and display-mode lists, and keeps each summary line in step with the stored values. Summaries
 * are set once during creation. After that they change only through onSharedPreferenceChanged,
 * which runs only between onResume and onPause and also applies side effects: the locale switch,
 * the persistent notification and the display mode. Clicks on a few keys reset ad consent or open
 * system settings, and all other clicks go to the base class.
 */
package app.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import androidx.core.os.ConfigurationCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SeekBarPreference

import com.callvpn.ultimatefreevpn.vpn.R
import com.callvpn.ultimatefreevpn.vpn.activities.MainActivity
import com.callvpn.ultimatefreevpn.vpn.data.models.Server
import com.callvpn.ultimatefreevpn.vpn.helpers.AdsManager
import com.takisoft.preferencex.PreferenceCategory

import crypto.StringCipher
import preferences.BasePreferenceFragment
import screens.Screen
import utils.DisplayModes
import utils.LocaleManager
import utils.NotificationHelper
import utils.Prefs

import java.util.Locale

class PreferencesFragment : BasePreferenceFragment(), Screen, SharedPreferences.OnSharedPreferenceChangeListener {

    override val fragmentTag = "PreferencesFragment"

    /**
     * Looked up lazily, so the first access must come after setPreferencesFromResource. Each
     * result is nullable and every use goes through ?., so a key missing from the XML silently
     * skips the update.
     */
    private val displayModePref by lazy { findPreference<ListPreference>("display_mode") }
    private val autoModePref by lazy { findPreference<ListPreference>("auto_mode") }
    private val reconnectTimeoutPref by lazy { findPreference<SeekBarPreference>("reconnect_timeout") }
    private val reconnectRetriesPref by lazy { findPreference<SeekBarPreference>("reconnect_retries") }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        // Must run first, because every findPreference call and summary update below reads this
        // inflated hierarchy.
        setPreferencesFromResource(R.xml.preferences, rootKey)

        updateTimeoutSummary()
        updateRetriesSummary()

        // Ads consent entries are shown only when AdsManager reports that consent is required
        if (AdsManager.isConsentRequired(activity as MainActivity)) {
            // Visibility is only ever switched on here, so when consent is not required the
            // visibility declared in the XML stands.
            findPreference<PreferenceCategory>("ads_category")?.isVisible = true
            findPreference<Preference>("reset_gdpr")?.isVisible = true
        }

        val langPref = findPreference<ListPreference>("lang")
        langPref?.let { preference ->
            val context = requireContext()
            // Entries and entryValues both come from LocaleManager.supportedLanguages in the same
            // order, so display name i matches stored code i.
            preference.entries = LocaleManager.supportedLanguages.map {
                LocaleManager.languageNameToDisplayString(context, it)
            }.toTypedArray()
        }
        langPref?.entryValues = LocaleManager.supportedLanguages.toTypedArray()
        // This summary is set only here; the "lang" branch of onSharedPreferenceChanged does not
        // refresh it.
        langPref?.summary = getString(
            R.string.lang_summary, LocaleManager.languageNameToDisplayString(
                requireContext(),
                Prefs.currentLanguage()
            )
        )

        // Entries and values come from two separate Server calls, so their orders must correspond.
        autoModePref?.entries = Server.getAutoModeEntries(requireContext())
        autoModePref?.entryValues = Server.getAutoModeValues()
        updateAutoModeSummary()

        displayModePref?.let { preference ->
            val context = requireContext()
            preference.entries = DisplayModes.DISPLAY_MODES.map { context.getString(it.value) }.toTypedArray()
        }
        displayModePref?.entryValues = DisplayModes.DISPLAY_MODES.keys.toTypedArray()
        // The value is read under a decoded key with a decoded default. A null result skips the
        // summary.
        Prefs.preferences().getString(StringCipher.decode(-6994427523291090986L), StringCipher.decode(-6994427579125665834L))?.let { updateDisplayModeSummary(it) }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // A null key matches no branch, so nothing happens.
        when (key) {
            "lang" -> {
                val activity = activity as MainActivity
                val language = sharedPreferences.getString("lang", "default")
                // Example: a stored "fr" gives Locale("fr"). A value of "default", blank or null
                // gives the first locale of the device configuration, read from
                // Resources.getSystem().
                val locale: Locale = if (!language.isNullOrBlank() && language != "default") {
                    Locale(language)
                } else {
                    ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
                }
                activity.updateLocale(locale)
            }
            "persistent_notif" -> {
                // If the flag was never stored, it counts as on and the notification is shown.
                if (sharedPreferences.getBoolean("persistent_notif", true)) {
                    NotificationHelper.showPersistentNotification(requireContext(), MainActivity::class.java)
                } else {
                    NotificationHelper.cancelPersistentNotification(requireContext())
                }
            }
            "reconnect_timeout" -> updateTimeoutSummary()

            "reconnect_retries" -> updateRetriesSummary()
            "auto_mode" -> updateAutoModeSummary()
            "display_mode" -> {
                // The same possibly-null value drives both the summary and DisplayModes.applyMode.
                val value = sharedPreferences.getString("display_mode", "default")
                updateDisplayModeSummary(value)
                DisplayModes.applyMode(
                    value
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so changes made while the screen is not in
        // front trigger no locale, notification or display-mode side effects here.
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    private fun updateTimeoutSummary() {
        // When no int is stored under the decoded key, 8 is used, so the summary is formatted with
        // 8.
        reconnectTimeoutPref?.summary = getString(
            R.string.reconnect_timeout_summary, Prefs.preferences()
                .getInt(StringCipher.decode(-6994427806758932522L), 8)
        )
    }

    private fun updateRetriesSummary() {
        reconnectRetriesPref?.summary = getString(R.string.reconnect_retries_summary, Prefs.reconnectRetries())
    }

    private fun updateAutoModeSummary() {
        // The stored value, or the decoded default, is turned into display text by
        // Server.getAutoModeString before it is formatted into the summary.
        autoModePref?.summary = getString(
            R.string.auto_mode_summary, Server.getAutoModeString(
                requireContext(),
                Prefs.preferences()
                    .getString(StringCipher.decode(-6994427669319979050L), StringCipher.decode(-6994427712269652010L))
            )
        )
    }

    private fun updateDisplayModeSummary(key: String?) {
        // Example: a null key, or one absent from DISPLAY_MODES, makes the lookup null, so
        // R.string.default_mode is placed in the summary.
        displayModePref?.summary = getString(
            R.string.display_mode_summary,
            getString(DisplayModes.DISPLAY_MODES[key] ?: R.string.default_mode)
        )
    }

    override fun getTitleRes() = R.string.settings

    override fun toString() = fragmentTag

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Returning true marks the click as handled; both settings branches return true even when
        // no activity is attached.
        when (preference.key) {
            "reset_gdpr" -> {
                AdsManager.resetConsent(activity as MainActivity)
                return true
            }
            "go_to_vpn_settings" -> {
                val context: Context? = activity
                if (context != null) {
                    try {
                        // If no app handles the VPN settings action, a short toast is shown
                        // instead of crashing.
                        context.startActivity(Intent(Settings.ACTION_VPN_SETTINGS))
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            context,
                            R.string.no_app_event,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                return true
            }
            "go_to_info_page_key" -> {
                val context: Context? = activity
                if (context != null) {
                    try {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        // The "package:" URI aims at this app's own details page; if that cannot
                        // be resolved, the general application list is opened instead.
                        intent.data = Uri.parse("package:${context.packageName}")
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        context.startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
                    }
                }
                return true
            }
        }
        // Keys not handled above keep the base class behaviour.
        return super.onPreferenceTreeClick(preference)
    }
}
