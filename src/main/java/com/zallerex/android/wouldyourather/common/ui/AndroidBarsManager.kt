/*
 * Colors the window's status bar and navigation bar, either with one shared color or with a
 * separate color for each; both paths end in the two single-bar setters.
 */
package com.zallerex.android.wouldyourather.common.ui

import android.os.Build
import android.view.Window
import android.view.WindowManager

class AndroidBarsManager {
    companion object {
        fun setColor(window: Window, color: Int) {
            AndroidBarsManager.setTopColor(window, color)
            AndroidBarsManager.setBottomColor(window, color)
        }

        fun setColor(window: Window, topColor: Int, bottomColor: Int) {
            AndroidBarsManager.setTopColor(window, topColor)
            AndroidBarsManager.setBottomColor(window, bottomColor)
        }

        fun setTopColor(window: Window, color: Int) {
            // Below Lollipop the call does nothing, since these window color properties only exist
            // from that API level on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The window must draw the system bar backgrounds itself, or the color set next is
                // not shown.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = color
            }
        }

        fun setBottomColor(window: Window, color: Int) {
            // Same API guard and flag as the status bar setter; adding the flag twice leaves it
            // set once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.navigationBarColor = color
            }
        }
    }
}
