/*
 * Dialog button listener that only closes the dialog and ignores the button index.
 */
package com.zallerex.android.wouldyourather.features.add

import android.content.DialogInterface

internal object AddFragmentOpenColorPickDialogForTextClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
