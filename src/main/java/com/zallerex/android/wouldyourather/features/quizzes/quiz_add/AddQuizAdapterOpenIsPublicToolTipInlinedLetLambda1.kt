/*
 * Sets up a MagicTipView when invoked as a function. It shows the common_is_public string and
 * passes the dark_blue_40 color id to setBgColor.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_add

import android.content.Context
import android.view.View

import com.zallerex.android.wouldyourather.R

import devit951.github.magictip.MagicTipView

internal class AddQuizAdapterOpenIsPublicToolTipInlinedLetLambda1(private val view: View, private val context: Context) :
    (MagicTipView) -> Unit {
    override fun invoke(tip: MagicTipView) {
        tip.run {
            setText(context.getString(R.string.common_is_public))
            setBgColor(R.color.dark_blue_40)
        }
    }

}
