/*
 * Handles the confirming click of the remove-report dialog. It deletes the question's report
 * through the fragment's view model, shows a success toast naming the question, and then notifies
 * the fragment's listener.
 */
package com.zallerex.android.wouldyourather.features.my_questions

import android.content.DialogInterface
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.models.Question

internal class MyQuestionsFragmentOnRemoveReportInlinedLetLambda1(private val alertDialogBuilder: AlertDialog.Builder, private val fragment: MyQuestionsFragment,
                                private val question : Question
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

        fragment.viewModel.deleteReport(question)
        // The toast takes its context from the dialog builder, and its text is a fragment string
        // resource filled with the question title.
        fragment.toasty.successToasty(alertDialogBuilder.context,fragment.getString(R.string.reported_question_deleted_paramtered, question.title), Toast.LENGTH_SHORT, Gravity.BOTTOM)
        // Reuses the question-deleted callback and is skipped when no listener is set.
        fragment.listener?.onQuestionDeleted()



    }
}
