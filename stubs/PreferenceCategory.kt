// Stand-in for preferencex's PreferenceCategory, which no registry here serves: androidx's own.
package com.takisoft.preferencex

import android.content.Context
import android.util.AttributeSet

class PreferenceCategory(context: Context, attrs: AttributeSet?) : androidx.preference.PreferenceCategory(context, attrs)
