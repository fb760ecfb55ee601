/*
 * Provides static helpers for a share flow: opening a URL externally, saving a JPEG screenshot of
 * a window, deciding whether a screenshot share can go ahead given storage permission, and
 * toasting the result of a permission request. Every member sits in the companion object, so the
 * click counter is one value for the whole process. A caller checks tryToShareWithScreenshot
 * first, calls takeScreenshot only when it returns true, and hands the later permission answer to
 * onPermissionsResult.
 */
package com.zallerex.android.wouldyourather.common.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.text.format.DateFormat
import android.view.Gravity
import android.view.Window
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.prathameshmore.toastylibrary.Toasty
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.MediaPlayer
import com.zallerex.android.wouldyourather.common.PermissionsManager

import java.io.File
import java.io.FileOutputStream
import java.util.Date

class InteractiveCenter {

    companion object {
        /**
         * Counts calls to tryToShareWithScreenshot across every caller; nothing here decreases it.
         */
        private var timesClickedShare: Int = 0

        fun openLink(activity: Activity, url: String) {
            // ACTION_VIEW lets the system choose the app that handles the URI's scheme.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            ContextCompat.startActivity(activity, browserIntent, null)
        }

        fun takeScreenshot(window: Window): File? {
            val now = Date()
            // Name uses day, month and 12-hour time, e.g. 14:05 on 7 March gives "07-03_02-05".
            val fileName = DateFormat.format("dd-MM_hh-mm", now)

            try {
                val mPath =
                    Environment.getExternalStorageDirectory().toString() + "/" + fileName + ".jpg"

                // create bitmap screen capture
                val v1 = window.decorView.rootView
                v1.isDrawingCacheEnabled = true
                // createBitmap copies the cache, so the bitmap stays usable after the cache is
                // disabled on the next line.
                val bitmap = Bitmap.createBitmap(v1.getDrawingCache())
                v1.isDrawingCacheEnabled = false

                val imageFile = File(mPath)

                val outputStream = FileOutputStream(imageFile)
                val quality = 100
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                outputStream.flush()
                outputStream.close()

                // The sound plays only once the file has been written and closed.
                MediaPlayer(window.context, "CAMERA_SCREENSHOT_SOUND_TAG").playCaptureSound()

                return imageFile
            } catch (e: Throwable) {
                // Any failure while writing lands here, and the method returns null so the caller
                // can share text instead.
                e.printStackTrace()
            }
            return null
        }

        /**
         * Returns true when permission is held, false when a permission request was just made, and
         * null on a later call without permission.
         */
        fun tryToShareWithScreenshot(ctx: Activity): Boolean? {
            timesClickedShare++
            val hasPermissions = PermissionsManager.hasStoragePermissions(ctx)
            return when {
                hasPermissions -> {
                    return true
                }
                // Only the first call without permission asks; once the counter reaches 2, the
                // caller gets null.
                timesClickedShare < 2 -> {
                    (PermissionsManager.getStoragePermission(ctx))
                    false
                }
                else -> null
            }
        }

        fun onPermissionsResult(ctx: Context, grantResults: IntArray) {
            val toasty = Toasty(ctx)
            // Only the first grant result is checked; an empty array counts as not granted and
            // shows the info toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toasty.successToasty(
                    ctx,
                    ctx.getString(R.string.storage_permissions_msg_ok),
                    Toast.LENGTH_SHORT,
                    Gravity.BOTTOM
                )
            } else {
                toasty.infoToasty(
                    ctx,
                    ctx.getString(R.string.storage_permissions_msg),
                    Toast.LENGTH_LONG,
                    Gravity.BOTTOM
                )
            }
        }
    }
}
