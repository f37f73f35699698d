/*
 * Sets the activity title from the subclass's getTitleRes each time a preference screen resumes.
 */
package preferences

import androidx.preference.PreferenceFragmentCompat
import screens.Screen

abstract class BasePreferenceFragment : PreferenceFragmentCompat(), Screen {

    override fun onResume() {
        super.onResume()
        requireActivity().setTitle(getTitleRes())
    }
}
