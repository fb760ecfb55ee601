/*
 * Applies a library's click-shrink effect to one view or to many views.
 */
package com.zallerex.android.wouldyourather.common.ui

import android.view.View

class ClickShrinkHelper {
    companion object {
        fun applyClickShrink(vararg views: View) {
            for (view in views) {
                ClickShrinkHelper.applyClickShrink(view)
            }
        }

        fun applyClickShrink(view: View) {
            // The full name reaches the library function; a bare call would bind to this method
            // itself.
            com.hardik.clickshrinkeffect.applyClickShrink(view)
        }
    }
}
