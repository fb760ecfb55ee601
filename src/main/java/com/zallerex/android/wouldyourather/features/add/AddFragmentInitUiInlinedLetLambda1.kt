/*
 * Click listener that passes each click to the fragment's delete handler, with the question
 * captured when the listener was built.
 */
package com.zallerex.android.wouldyourather.features.add

import android.view.View

import com.zallerex.android.wouldyourather.models.Question

internal class AddFragmentInitUiInlinedLetLambda1(
    private val question: Question,
    private val fragment: AddFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.onDeleteClick(question)
    }
}
