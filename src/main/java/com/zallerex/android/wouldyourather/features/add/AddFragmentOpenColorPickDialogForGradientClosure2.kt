/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.zallerex.android.wouldyourather.features.add

import android.content.DialogInterface

internal object AddFragmentOpenColorPickDialogForGradientClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
