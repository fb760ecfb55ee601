/*
 * Hosts AddFragment for adding or editing a question and relays its callbacks to the rest of the
 * app. At start the fragment gets a non-empty text extra if present, otherwise a serialized
 * Question extra, otherwise nothing. Picking an image opens PhotoPickerActivity, remembers which
 * side asked, and sends the chosen image back to that side of the fragment. A finished upload, a
 * deletion or a confirmed back press all end through the private setResult, which returns
 * RESULT_OK with the question, or null for deletion and exit.
 */
package com.zallerex.android.wouldyourather.features.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.prathameshmore.toastylibrary.Toasty
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ui.KeyboardUtil
import com.zallerex.android.wouldyourather.features.add.quick_dialog.EmptyActivity
import com.zallerex.android.wouldyourather.features.photo_picker.PhotoPickerActivity
import com.zallerex.android.wouldyourather.models.Question

class QuestionActivity : AppCompatActivity(), AddFragment.AddFragmentListener {

    /**
     * Stays null until openImagePicker runs; afterwards true means the yes image was requested and
     * false the no image, and it is never reset.
     */
    private var waitingForYesResult : Boolean? = null
    private lateinit var toasty : Toasty

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)

        if(intent?.extras != null) {
            val question = intent?.extras!!.getSerializable("START_QUESTION_WITH_QUESTION_TAG") as Question?
            val startQuestionWithString = intent?.extras!!.getString("START_QUESTION_WITH_STRING_TAG")
            // The text extra wins: if both extras are sent, the Question is ignored and the
            // fragment starts from the text.
            if (!startQuestionWithString.isNullOrEmpty()) {
                showAddQuestionFragment(startQuestionWithString)
            } else {
                showAddQuestionFragment(question)
            }
        } else {
            // Passing null typed as Question? selects the Question overload, so the fragment
            // starts empty.
            showAddQuestionFragment(null as Question?)
        }

        initUtilities()
    }

    private fun showQuickSendQuestionDialogFragment(extraText: String?) {
        val intent = Intent(this, EmptyActivity::class.java)
        startActivity(intent)
    }

    private fun showAddQuestionFragment(extraText: String) {
        showFragment(AddFragment.newInstance(extraText),
                "add_question_fragment")
    }

    private fun initUtilities() {
        toasty = Toasty(this)

    }

    private fun showAddQuestionFragment(question: Question?) {
        showFragment(AddFragment.newInstance(question),
                "add_question_fragment")
    }


    /**
     * Returns null when no fragment carries the tag, including before the asynchronous commit in
     * showFragment has run.
     */
    fun getAddFragment() : AddFragment? {
        return getFragmentByTag("add_question_fragment") as AddFragment?
    }

    private fun showAddFragExitConfirmationDialog(isEditMode : Boolean){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.are_you_sure)
        if(isEditMode)
            builder.setMessage(R.string.add_frag_exit_edit_mode_confirmation_text)
        else
            builder.setMessage(R.string.add_frag_exit_confirmation_text)
        // Exiting still reports RESULT_OK, only with a null question in the result.
        builder.setPositiveButton(R.string.exit) { _, _ ->
            setResult(null)
        }
        builder.setNegativeButton(android.R.string.no) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    /**
     * While the add fragment is attached, back never leaves directly; the dialog decides, and its
     * negative button just dismisses it.
     */
    override fun onBackPressed() {
        val addFragment = getAddFragment()
        if(addFragment != null){
            val isEditMode = addFragment.isEditMode
            showAddFragExitConfirmationDialog(isEditMode)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Replace removes whatever sits in the container, so at most one fragment with this tag is
     * shown at a time.
     */
    private fun showFragment(fragment : Fragment, tag : String){
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.anim_in, 0, 0, R.anim.anim_out)
                .replace(R.id.questionActContainer, fragment, tag)
                .commit()
    }

    /**
     * Linear scan of the manager's fragments; the first one with a matching tag is returned.
     */
    private fun getFragmentByTag(tag : String) : Fragment? {
        val fragmentManager = supportFragmentManager
        val fragments = fragmentManager.fragments
        fragments.forEach {
            if(it.tag == tag){
                return it
            }
        }
        return null
    }

    override fun onProgress(isLoading: Boolean) {
        if(isLoading) {
            findViewById<ProgressBar>(R.id.questionActPb).visibility = View.VISIBLE
        } else{
            findViewById<ProgressBar>(R.id.questionActPb).visibility = View.GONE
        }
    }

    override fun onQuestionDeleted() {
        setResult(null)
        KeyboardUtil.hideKeyboard(this)
    }

    override fun openImagePicker(isYesImage: Boolean) {
        // Request code 6741 is the one onActivityResult checks for before handling the picker's
        // reply.
        startActivityForResult(Intent(this, PhotoPickerActivity()::class.java),
                6741)
        waitingForYesResult = isYesImage
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 69 with data counts as a picked image; any other code, such as a
        // cancel, leaves the fragment unchanged.
        if(requestCode == 6741 &&
                resultCode == 69 &&
                data != null){
            val selectedImageUrl = data.getStringExtra("PHOTO_PICKER_ACTIVITY_RETURN_URL") as String
            val selectedImageUploader = data.getStringExtra("PHOTO_PICKER_ACTIVITY_RETURN_UPLOADER") as String
            val userLink = data.getStringExtra("PHOTO_PICKER_ACTIVITY_RETURN_UPLOADER_URL") as String
            val addFrag = getFragmentByTag("add_question_fragment") as AddFragment?
            if(addFrag is AddFragment && waitingForYesResult != null){
                if(waitingForYesResult == true)
                    addFrag.setYesImage(selectedImageUrl, selectedImageUploader, userLink)
                else
                    addFrag.setNoImage(selectedImageUrl, selectedImageUploader, userLink)
            }
        }
    }

    override fun onFinishedUploading(question: Question) {
        KeyboardUtil.hideKeyboard(this)
        toasty.successToasty(this, this.getString(R.string.upload_success), Toast.LENGTH_LONG, Gravity.BOTTOM)
        setResult(question)
    }
    
    /**
     * Unlike the framework's two-argument setResult, this always reports RESULT_OK under one extra
     * key and then finishes the activity.
     */
    private fun setResult(question: Question?) {
        val resultIntent = Intent()
        resultIntent.putExtra("FINISH_QUESTION_WITH_QUESTION_TAG", question)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
}
