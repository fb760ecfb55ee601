/*
 * Helpers that launch system intents. They offer a share chooser for plain text or a JPEG file,
 * sharing the app's name with its store page, rating the app in the store, and opening the
 * developer page.
 */
package com.zallerex.android.wouldyourather.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.zallerex.android.wouldyourather.R
import java.io.File

class ShareCenter {
    companion object {
        private const val FILE_PROVIDER_AUTHORITY = "com.zallerex.android.wouldyourather.fileprovider"
        private const val DEVELOPER_PAGE = "https://play.google.com/store/apps/developer?id=Zallerex"

        private fun storeLink(context: Context) = "https://play.google.com/store/apps/details?id=" + context.packageName

        fun shareText(activity: Activity, text: String) {
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            activity.startActivity(Intent.createChooser(intent, null))
        }

        fun shareImage2(activity: Activity, file: File, text: String) {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority, and the authority must match a provider declared in
            // the manifest.
            val uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file)
            val intent = Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(intent, null))
        }

        fun shareThisApp(activity: Activity) {
            shareText(activity, activity.getString(R.string.app_name) + "\n" + storeLink(activity))
        }

        fun openRateThisAppInStore(activity: Activity) {
            try {
                // The market: scheme needs a store app; when no activity handles it,
                // ActivityNotFoundException falls back to the web store page for the same package.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
            } catch (e: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity))))
            }
        }

        fun openDeveloperPage(context: Context) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_PAGE)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
