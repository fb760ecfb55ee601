/*
 * Handles a click on the update-available dialog by building a store details URI from the
 * application's package name and opening it with a view intent launched from the fragment.
 */
package com.zallerex.android.wouldyourather.features.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

internal class MainFragmentOpenUpdateAvailableDialogInlinedLetLambda1(private val context: Context, private val fragment: MainFragment, private val isCancellable: Boolean) :
        DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Opens the app's store page so the user can update
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + this@MainFragmentOpenUpdateAvailableDialogInlinedLetLambda1.context.applicationContext.packageName)
        // ACTION_VIEW lets the system choose an app able to show the URI, such as a store app or
        // browser.
        val intent = Intent(Intent.ACTION_VIEW, uri)
        fragment.startActivity(intent)
    }

}
