/*
 * Hosts one result screen: the editable AddQuizResultFragment or the read-only
 * ShowQuizResultFragment, chosen by an intent extra. The activity listens to both fragments. A
 * valid edited result is returned to the caller through setResult with RESULT_OK, and the finish
 * button closes without setting one. The GIF picker result arrives in onActivityResult and is
 * routed to the editor, found by its tag string. That same lookup decides whether back press
 * validates and saves, or behaves normally.
 */
package com.zallerex.android.wouldyourather.features.quizzes.results

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.emmanuelkehinde.shutdown.Shutdown
import com.prathameshmore.toastylibrary.Toasty
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.Constants
import com.zallerex.android.wouldyourather.common.ui.ShareableActivity
import com.zallerex.android.wouldyourather.models.Quiz
import com.zallerex.android.wouldyourather.models.Result

import xyz.klinker.giphy.Giphy

class ResultsActivity : ShareableActivity(), AddQuizResultFragment.AddQuizResultFragmentListener, ShowQuizResultFragment.ShowQuizResultFragmentListener {
    private var toasty: Toasty? = null
    private var quiz: Quiz? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_results)
        toasty = Toasty(this)
        intent?.let {
            // Cast to a non-null Result, so starting this activity without this extra fails here.
            val result = it.getSerializableExtra("open_set_result_activity_with_param") as Result
            // The default is true, so an intent without this flag opens the editor.
            val isEditMode = it.getBooleanExtra("RESULT_EDIT_MODE_TAG", true)

            // The quiz is only needed for sharing. If it is null, onShareResult returns without
            // sharing.
            quiz = it.getSerializableExtra("OPEN_RESULT_WITH_QUIZ_TAG") as Quiz?
            // a recreated activity keeps its restored fragment and what was typed in it
            if (savedInstanceState != null) return@let
            if (isEditMode) {
                showEditResultFragment(result)
            } else {
                showResultFragment(result)
            }
        }
    }

    fun showEditResultFragment(result: Result) {
        // These tag strings must match the ones passed to getFragmentByTag below.
        showFragment(AddQuizResultFragment.newInstance(result), "ADD_QUIZ_RESULT_FRAGMENT")
    }

    fun showResultFragment(result: Result) {
        showFragment(ShowQuizResultFragment.newInstance(result), "SHOW_QUIZ_RESULT_FRAGMENT")
    }

    override fun onShareResult(result: Result) {
        onShareQuizResult(quiz?: return, result)
    }
    override fun onFinishClick(result: Result) {
        // No setResult is called, so the caller gets the platform's default cancelled result.
        finish()
    }

    override fun onOpenGifKeyboardClicked() {
        Giphy.Builder(this, Constants.GIPHY_API_KEY)
            .setPreviewSize(Giphy.PREVIEW_SMALL)
            .maxFileSize((5 * 1024 * 1024).toLong())
            .start()
    }


    private fun showFragment(fragment: Fragment, tag: String) {
        // replace leaves one fragment in the container. The transaction is not added to the back
        // stack, so back press reaches onBackPressed here instead of popping a fragment. Only the
        // enter and pop-exit slots have animations.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.anim_in,
                0,
                0,
                R.anim.anim_out
            )
            .replace(R.id.resultsActContainer, fragment, tag)
            .commit()
    }

    private fun getFragmentByTag(tag: String): Fragment? {
        // Linear scan over the attached fragments. It returns the first one whose tag matches, or
        // null if none does.
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment?.tag == tag) {
                return fragment
            }
        }

        return null
    }

    override fun onBackPressed() {
        val frag = getFragmentByTag("ADD_QUIZ_RESULT_FRAGMENT")
        // In edit mode, back never closes the activity directly. It runs the fragment's save
        // check, which ends in onSubmitClick or onMissingInformation.
        if(frag != null){
            (frag as AddQuizResultFragment).onBackPressed()
        }
        else{
            super.onBackPressed()
        }
    }

    override fun onSubmitClick(result: Result) {
        val returnIntent = Intent()
        // The caller reads the edited Result back under the key "result".
        returnIntent.putExtra("result", result)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onMissingInformation() {
        // Shows the string resource through the Shutdown library. The screen stays open so the
        // user can finish typing.
        Shutdown.now(this, getString(R.string.you_didnt_fill_all))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // result of the Giphy picker
            Giphy.REQUEST_GIPHY -> {
                // A cancelled pick or an empty data URI is ignored. Otherwise the URI's string
                // form becomes the result's GIF URL.
                if (resultCode == Activity.RESULT_OK){
                    val gif = data?.data
                    gif?.let {
                        saveGifUrl(gif.toString())
                    }
                }
            }
            else->{
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun saveGifUrl(gif: String) {
        val frag = getFragmentByTag("ADD_QUIZ_RESULT_FRAGMENT")
        // If the editor is not showing, for example in read-only mode, the chosen URL is dropped.
        if(frag != null){
            (frag as AddQuizResultFragment).onSelectGif(gif)
        }
    }
}
