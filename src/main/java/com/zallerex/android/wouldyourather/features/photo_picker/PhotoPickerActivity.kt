/*
 * Hosts the photo picker. On creation it shows the picker fragment in the container, and when the
 * fragment reports a chosen picture it returns the photo URL, uploader and uploader URL to the
 * caller as a result and closes.
 */
package com.zallerex.android.wouldyourather.features.photo_picker

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.features.photo_picker.photopicker.PhotoPickerFragment

class PhotoPickerActivity : AppCompatActivity(), PhotoPickerFragment.PhotoPickerFragmentListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.photo_picker_activity)
        showPhotoPickerDialog()
    }

    private fun showPhotoPickerDialog() {
        showFragment(PhotoPickerFragment.newInstance(), "photo_picker_dialog_frag")
    }

    private fun showFragment(fragment: Fragment, tag: String) {
        val ft = supportFragmentManager.beginTransaction()
        // Only the enter and pop-exit animations are set; replace means that a recreated activity
        // swaps in a fresh picker instead of stacking a second one.
        ft.setCustomAnimations(R.anim.anim_in, 0, 0, R.anim.anim_out)
        ft.replace(R.id.container, fragment, tag).commit()
    }

    override fun onPictureSelected(photoUrl: String, uploader: String, uploaderUrl: String) {
        val intent = Intent()
        intent.putExtra("PHOTO_PICKER_ACTIVITY_RETURN_URL", photoUrl)
        intent.putExtra("PHOTO_PICKER_ACTIVITY_RETURN_UPLOADER", uploader)
        intent.putExtra("PHOTO_PICKER_ACTIVITY_RETURN_UPLOADER_URL", uploaderUrl)
        // The caller must check for result code 69 and read these three extra keys to get the
        // selection.
        setResult(69, intent)
        finish()
    }

}
