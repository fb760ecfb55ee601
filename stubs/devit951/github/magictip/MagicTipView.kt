// Stand-in for MagicTip's tip view (devit951 MagicTip): a rounded, coloured text bubble.
package devit951.github.magictip

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat

class MagicTipView(context: Context) : TextView(context) {
    init {
        val p = (8 * resources.displayMetrics.density).toInt()
        setPadding(2 * p, p, 2 * p, p)
        setTextColor(Color.WHITE)
        bg(Color.DKGRAY)
    }

    // a colour, or a colour resource id as the callers pass
    fun setBgColor(color: Int) = bg(try { ContextCompat.getColor(context, color) } catch (e: Resources.NotFoundException) { color })

    private fun bg(c: Int) {
        background = GradientDrawable().apply { setColor(c); cornerRadius = 8 * resources.displayMetrics.density }
    }
}
