/*
 * Styles a Tutors builder from resources: white text, shadow colour, normal text size, a white
 * cross as the complete icon, spacing and line width.
 */
package com.zallerex.android.wouldyourather.features.add

import com.github.popalay.tutors.TutorsBuilder

import com.zallerex.android.wouldyourather.R

internal object AddFragmentShowFirstTimeDialogIfNeededTutorsClosure : (TutorsBuilder) -> Unit {
    override fun invoke(builder: TutorsBuilder) {
        builder.setTextColorRes(android.R.color.white)
        builder.setShadowColorRes(R.color.shadow)
        builder.setTextSizeRes(R.dimen.textNormal)
        builder.setCompleteIconRes(R.drawable.ic_cross_24_white)
        builder.setSpacingRes(R.dimen.spacingNormal)
        builder.setLineWidthRes(R.dimen.lineWidth)
        // Lets the user dismiss the tutorial early.
        builder.setCancelable(true)
    }
}
