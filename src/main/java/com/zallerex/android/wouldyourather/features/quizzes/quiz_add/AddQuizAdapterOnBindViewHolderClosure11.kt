/*
 * Changes the header title field's hint on focus changes: while focused, an empty field shows no
 * hint and a filled field shows the new-quiz title string, and after losing focus the hint is
 * always that string.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_add

import android.view.View

import com.zallerex.android.wouldyourather.R

import developer.semojis.Helper.EmojiconEditText

internal class AddQuizAdapterOnBindViewHolderClosure11(private val holder: StartItemVH) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if(hasFocus){
            if((v as EmojiconEditText).text.isNullOrEmpty()){
                v.hint = ""
            } else {
                v.hint = holder.itemView.context.getString(R.string.common_new_quiz_title)
            }
        } else {
            (v as EmojiconEditText).hint = holder.itemView.context.getString(R.string.common_new_quiz_title)
        }
    }

}
