// Stand-in for the ads consent service: consent is not required unless a test's own call says so.
package com.callvpn.ultimatefreevpn.vpn.helpers

import android.app.Activity
import logging.Logger

object AdsManager {
    var consentRequired = false

    fun isConsentRequired(activity: Activity) = consentRequired

    fun resetConsent(activity: Activity) = Logger.debug("Ads consent reset")
}
