/*
 * Glide request listener that hides the fragment's noImagePb progress bar when an image load ends,
 * whether it succeeds or fails. On failure it first shows a short danger toast at the bottom of
 * the screen. Both callbacks return false, so Glide still hands the result to its target.
 */
package com.zallerex.android.wouldyourather.features.add

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import com.zallerex.android.wouldyourather.R

class AddFragmentSetNoImageInlinedLetLambda1(
    private val context: Context, private val fragment: AddFragment,
    private val selectedImageUrl: String
) : RequestListener<Drawable> {


    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // The fragment's view must still exist when the load finishes; if it is gone, the !!
        // throws.
        val loadPB = fragment.view!!.findViewById<ProgressBar>(R.id.noImagePb)
        loadPB.visibility = View.INVISIBLE
        // Returning false lets Glide put the drawable into the target itself.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {


        fragment.toasty.dangerToasty(
            context,
            fragment.getString(R.string.resource_load_fail_msg),
            Toast.LENGTH_SHORT,
            Gravity.BOTTOM
        )

        val loadPB = fragment.view!!.findViewById<ProgressBar>(R.id.noImagePb)
        loadPB.visibility = View.INVISIBLE
        return false
    }

}
