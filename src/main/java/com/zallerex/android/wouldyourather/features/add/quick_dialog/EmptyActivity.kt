/*
 * Hosts a quick-send dialog and has no layout of its own. On first creation it reads shared text
 * from the launching intent and shows the dialog, then serves as the dialog's listener, hiding the
 * keyboard after an upload and showing bottom toasts styled by a success flag.
 */
package com.zallerex.android.wouldyourather.features.add.quick_dialog

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.prathameshmore.toastylibrary.Toasty
import com.zallerex.android.wouldyourather.common.ui.KeyboardUtil
import com.zallerex.android.wouldyourather.models.Question

class EmptyActivity : AppCompatActivity(), QuickSendQuestionDialogFragment.QuickSendQuestionDialogFragmentListener {

    private lateinit var toasty : Toasty


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null when there are no extras or no EXTRA_TEXT, and the dialog then receives
        // null.
        val extraText = intent?.extras?.getString(Intent.EXTRA_TEXT)
        // On recreation the fragment manager restores the existing dialog, so showing it again
        // would duplicate it.
        if (savedInstanceState == null) showQuickSendQuestionDialogFragment(extraText)
        toasty = Toasty(this)
    }


    private fun showQuickSendQuestionDialogFragment(extraText: String?) {
       QuickSendQuestionDialogFragment.newInstance(extraText)
                .show(supportFragmentManager.beginTransaction(),
                        "QUICK_ADD_QUESTION_DIALOG_FRAGMENT")
    }

    override fun onQuestionUploaded(question: Question) {
        KeyboardUtil.hideKeyboard(this)
    }

    override fun showMessage(message: String, isSuccess : Boolean?) {
        // A null flag picks the neutral info toast, true picks success and false picks warning.
        if(isSuccess != null){
            if(isSuccess) {
                toasty.successToasty(this, message, Toast.LENGTH_SHORT, Gravity.BOTTOM)
            } else {
                toasty.warningToasty(this, message, Toast.LENGTH_SHORT, Gravity.BOTTOM)
            }
        } else {
            toasty.infoToasty(this, message, Toast.LENGTH_SHORT, Gravity.BOTTOM)
        }
    }
}
