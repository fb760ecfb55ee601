/*
 * Handles the confirming click of the delete-question dialog. It deletes the question through the
 * fragment's view model, shows a success toast with the question's title, and then notifies the
 * fragment's listener.
 */
package com.zallerex.android.wouldyourather.features.my_questions

import android.content.DialogInterface
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.models.Question

internal class MyQuestionsFragmentOnDeleteQuestionInlinedLetLambda1(private val builder: AlertDialog.Builder, private val fragment: MyQuestionsFragment,
                                          private val question : Question
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

                // No result from the delete is checked here, so the toast and the callback always
                // follow it.
                fragment.viewModel.deleteQuestion(question)
                fragment.toasty.successToasty(builder.context,fragment.getString(R.string.question_deleted_paramtered, question.title), Toast.LENGTH_SHORT, Gravity.BOTTOM)
        // This is skipped when the fragment has no listener set.
        fragment.listener?.onQuestionDeleted()



    }
}
