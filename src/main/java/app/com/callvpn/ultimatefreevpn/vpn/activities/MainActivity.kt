/*
 * Hosts one screen at a time in the content area. It starts with the server list and swaps to
 * settings from the options menu. updateLocale sets the JVM default locale and recreates the
 * activity, and onCreate then copies that default into the resources configuration.
 */
package com.callvpn.ultimatefreevpn.vpn.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.fragments.PreferencesFragment
import app.fragments.ServersFragment
import com.callvpn.ultimatefreevpn.vpn.R
import utils.Prefs
import java.util.Locale

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that fragments restored there can already read preferences.
        Prefs.context = applicationContext
        super.onCreate(savedInstanceState)
        // Applies updateLocale's locale after AppCompat's night mode has set the configuration.
        resources.run { updateConfiguration(Configuration(configuration).apply { setLocale(Locale.getDefault()) }, displayMetrics) }
        // Skipped on recreation, where the fragment manager restores the current screen itself.
        if (savedInstanceState == null) show(ServersFragment()).commit()
    }

    private fun show(screen: Fragment) = supportFragmentManager.beginTransaction().replace(android.R.id.content, screen)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.settings)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item opens settings, and Back returns to the screen before it.
        show(PreferencesFragment()).addToBackStack(null).commit()
        return true
    }

    fun updateLocale(locale: Locale) {
        Locale.setDefault(locale)
        recreate()
    }
}
