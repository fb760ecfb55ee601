/*
 * A single stateless click handler that only closes the dialog whose button was pressed.
 */
package com.zallerex.android.wouldyourather.features.my_questions

import android.content.DialogInterface

internal object MyQuestionsFragmentOnRemoveReportClosure1x1x2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
