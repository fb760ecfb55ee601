/*
 * Switches the app language between English and Hebrew through Lingver and stores the chosen
 * language as a Firebase Analytics user property.
 */
package com.zallerex.android.wouldyourather.features.menu

import android.content.Context
import androidx.lifecycle.ViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.yariksoffice.lingver.Lingver
import java.util.Locale

class MenuViewModel(val firebaseAnalytics: FirebaseAnalytics,
                val languager: Lingver) : ViewModel() {


    /**
     * True for locale he or iw, and also for any language other than en, so every non-English
     * setting counts as Hebrew.
     */
    fun isInHebrew() = languager.getLocale() == Locale("he") || languager.getLocale() == Locale("iw") || languager.getLanguage() != "en"


    fun setUserLangProperty(context: Context) {
        if (isInHebrew()) {
            languager.setLocale(context, "en")
            firebaseAnalytics.setUserProperty("lang", "English")
        } else {
            languager.setLocale(context, "he")
            firebaseAnalytics.setUserProperty("lang", "Hebrew")
        }


    }
}
