/*
 * Click listener for a dialog button that only closes that dialog, whichever button was pressed.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_add

import android.content.DialogInterface

internal object QuizAddFragmentShowDeleteConfirmationDialogClosure1x1x2 : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
