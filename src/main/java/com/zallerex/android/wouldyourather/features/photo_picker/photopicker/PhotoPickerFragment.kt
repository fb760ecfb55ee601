/*
 * Hosts an Unsplash photo picker view and reports the photo a user taps to the hosting context
 * through PhotoPickerFragmentListener. onAttach requires the context to implement that listener
 * and throws otherwise. onDetach clears the listener, so a tap after detach is dropped by the safe
 * call. initUi runs from onActivityCreated, after onCreateView has inflated the layout, because it
 * reaches photoPickerDialog through a synthetic view lookup. A long press opens a larger view of
 * the photo inside R.id.frame of the hosting PhotoPickerActivity.
 */
package com.zallerex.android.wouldyourather.features.photo_picker.photopicker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.github.basshelal.unsplashpicker.data.UnsplashPhoto
import com.github.basshelal.unsplashpicker.presentation.PhotoShowFragment
import com.github.basshelal.unsplashpicker.presentation.PhotoSize
import com.github.basshelal.unsplashpicker.presentation.UnsplashPhotoPicker
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.features.photo_picker.PhotoPickerActivity
import kotlinx.android.synthetic.main.photo_picker_fragment.*

class PhotoPickerFragment : Fragment() {

    // Holds the attached context as listener between onAttach and onDetach, and is null at any
    // other time.
    private var listener: PhotoPickerFragmentListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.photo_picker_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUi()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time, so a host that cannot receive the selection is caught at once
        // rather than at the first tap.
        listener = if (context is PhotoPickerFragmentListener) {
            context
        } else {
            throw RuntimeException("$context must implement PhotoPickerFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface PhotoPickerFragmentListener {
        fun onPictureSelected(photoUrl: String, uploader: String, uploaderUrl: String)
    }

    companion object {
        fun newInstance() : PhotoPickerFragment {
            return PhotoPickerFragment()
        }
    }

    private fun initUi() {
        val photoBy = getString(R.string.photo_by)
        val from = getString(R.string.photo_from)
        // A single tap is the only way to pick a photo: a tap does not open the photo, a long
        // press does not select, and only one photo can be selected.
        photoPickerDialog.setHasSearch(true)
                .setClickOpensPhoto(false)
                .setLongClickSelectsPhoto(false)
                .setMultipleSelection(false)
                .setSearchHint("")
                .setPhotoByString(photoBy)
                .setOnString(from)
                .setPickerPhotoSize(PhotoSize.REGULAR)
                .setOnClickPhoto { photo: UnsplashPhoto, _: ImageView ->
                    photo.urls.regular?.let {
                        // Runs only when the photo has a regular URL, so a photo without one
                        // ignores taps. The photo is handed to the library's downloadPhotos before
                        // the listener is told of the choice.
                        UnsplashPhotoPicker.downloadPhotos(arrayListOf(photo))
                        // The uploader link is portfolio_url when present; otherwise it falls back
                        // to links.self.
                        if (photo.user.portfolio_url != null)
                            listener?.onPictureSelected(it, photo.user.name, photo.user.portfolio_url!!)
                        else
                            listener?.onPictureSelected(it, photo.user.name, photo.user.links.self)
                    }
                }
                .setOnLongClickPhoto { photo: UnsplashPhoto, _: ImageView ->

                    val activity = (activity as PhotoPickerActivity)
                    // Needs the hosting activity to be a PhotoPickerActivity, because the cast
                    // above fails for any other host.
                    PhotoShowFragment.show(activity, photo, R.id.frame, PhotoSize.REGULAR, photoBy, from)
                }
    }
}
