/*
 * Vibrates once for the given milliseconds. It uses a VibrationEffect at default amplitude on API
 * 26 and up, the older call below that, and does nothing if no vibrator service is returned.
 */
package com.zallerex.android.wouldyourather.common

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class MyDildo {
    companion object {
        fun vibrate(context: Context, millis: Long) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator? ?: return
            if (Build.VERSION.SDK_INT >= 26) vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
            else vibrator.vibrate(millis)
        }
    }
}
