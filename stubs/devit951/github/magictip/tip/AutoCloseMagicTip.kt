// Stand-in for MagicTip's AutoCloseMagicTip (devit951 MagicTip): a tooltip under the anchor that closes after the delay.
package devit951.github.magictip.tip

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import devit951.github.magictip.MagicTipView

class AutoCloseMagicTip(private val anchorView: View, private val delay: Long) {
    private val tipView = MagicTipView(anchorView.context)

    fun settings(init: MagicTipView.() -> Unit): AutoCloseMagicTip = apply { tipView.init() }

    fun show() {
        val popup = PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.isOutsideTouchable = true
        popup.showAsDropDown(anchorView)
        anchorView.postDelayed({ popup.dismiss() }, delay)
    }
}
