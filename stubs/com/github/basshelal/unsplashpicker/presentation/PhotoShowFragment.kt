// Stand-in for com.github.basshelal.unsplashpicker.presentation.PhotoShowFragment: shows one photo large with its credit.
package com.github.basshelal.unsplashpicker.presentation

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.github.basshelal.unsplashpicker.data.UnsplashPhoto

class PhotoShowFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val photo = args.getSerializable("photo") as UnsplashPhoto
        val root = FrameLayout(requireContext()).apply { setBackgroundColor(Color.BLACK); isClickable = true }
        val image = ImageView(requireContext())
        root.addView(image, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        root.addView(TextView(requireContext()).apply {
            setTextColor(Color.WHITE)
            setPadding(24, 24, 24, 24)
            text = "${args.getString("by")} ${photo.user.name} ${args.getString("on")} Unsplash"
        }, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM))
        Glide.with(this).load((args.getSerializable("size") as PhotoSize).url(photo.urls)).into(image)
        return root
    }

    companion object {
        @JvmStatic
        fun show(activity: AppCompatActivity, photo: UnsplashPhoto, container: Int, photoSize: PhotoSize, photoByString: String, onString: String) {
            val fragment = PhotoShowFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("photo", photo)
                putSerializable("size", photoSize)
                putString("by", photoByString)
                putString("on", onString)
            }
            activity.supportFragmentManager.beginTransaction().add(container, fragment).addToBackStack(null).commit()
        }
    }
}
