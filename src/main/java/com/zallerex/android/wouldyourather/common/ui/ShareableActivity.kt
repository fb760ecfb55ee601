/*
 * Base activity that builds share text for quizzes, quiz results and questions and hands it to
 * ShareCenter, attaching a screenshot when storage permission is held. onShare is the common path:
 * with permission it captures the window and shares the image, using plain text if capture fails.
 * Without permission it asks once and shares text on later calls. Permission answers for the
 * storage request code are turned into a toast.
 */
package com.zallerex.android.wouldyourather.common.ui

import androidx.appcompat.app.AppCompatActivity

import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.PermissionsManager
import com.zallerex.android.wouldyourather.common.ShareCenter
import com.zallerex.android.wouldyourather.features.STORAGE_PERMISSION_CODE
import com.zallerex.android.wouldyourather.models.Quiz
import com.zallerex.android.wouldyourather.models.Result

abstract class ShareableActivity : AppCompatActivity() {
    /**
     * Per-activity counter, separate from the one in InteractiveCenter.
     */
    private var timesClickedShare: Int = 0

    fun onShareQuizResult(quiz: Quiz, result: Result) {
        // The image caption carries only the promotional text and link; the plain-text version
        // also includes the result title.
        onShare(
            getString(R.string.quiz_result_promotional_text) + "\nhttp://share-site.example/quiz/" + quiz.id,
            getString(R.string.quiz_result_promotional_text) + ": " + result.title + "\nhttp://share-site.example/quiz/" + quiz.id
        )
    }


    fun onShareQuestion(makeScreenshot: Boolean, extraText: String, questionId: String) {
        val shareImageText = "$extraText\nhttp://share-site.example/$questionId"
        val shareText = "$extraText\nhttp://share-site.example/$questionId"
        // Both strings are identical; the flag only decides whether a screenshot is attempted.
        if (makeScreenshot) {
            onShare(shareImageText, shareText)
        } else {
            ShareCenter.shareText(this, shareText)
        }
    }

    fun onShareQuiz(
        quizId: String
    ) {
        val shareTxt =
            getString(R.string.quiz_promotional_text) + "\nhttp://share-site.example/quiz/" + quizId

        ShareCenter.shareText(this, shareTxt)
    }

    fun onShare(imageText: String, text: String) {
        // First tap without permission: counter is 1, so permission is requested and nothing is
        // shared; the user must tap again. Second tap: counter is 2 and text is shared.
        timesClickedShare++
        val hasPermissions = PermissionsManager.hasStoragePermissions(this)
        if (hasPermissions) {
            // A null from takeScreenshot falls to the elvis branch, which shares the text instead.
            InteractiveCenter.takeScreenshot(window)?.let { file ->
                ShareCenter.shareImage2(this, file, imageText)
            } ?: ShareCenter.shareText(this, text) // no screenshot could be saved
        } else if (timesClickedShare < 2) {
            PermissionsManager.getStoragePermission(this)
        } else
            ShareCenter.shareText(this, text)
    }

    private fun resetShareCounter() {
        timesClickedShare = 0
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are left to the superclass only.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            InteractiveCenter.onPermissionsResult(this, grantResults)
        }
    }
}
