/*
 * Shows either the quiz editor (QuizAddFragment) or the quiz player (QuizPlayFragment) in
 * quizActContainer, and acts as the listener for both fragments and for the LinearTimer. onCreate
 * picks the fragment from the intent extras. onActivityResult and onBackPressed later find the
 * live fragment by its tag, "quiz_add_fragment" or "quiz_play_fragment". timerTick stores the
 * current question's count-up milliseconds, and onTimerReset folds them into a running total that
 * getElapsedTime reports in seconds. Results from the photo picker (request 6741) and from the
 * results editor (request 420) are passed on to the editor fragment.
 */
package com.zallerex.android.wouldyourather.features.quizzes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.emmanuelkehinde.shutdown.Shutdown
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.Constants
import com.zallerex.android.wouldyourather.common.TimeUtils
import com.zallerex.android.wouldyourather.common.ui.AnimationUtils
import com.zallerex.android.wouldyourather.common.ui.InteractiveCenter
import com.zallerex.android.wouldyourather.common.ui.ShareableActivity
import com.zallerex.android.wouldyourather.features.photo_picker.PhotoPickerActivity
import com.zallerex.android.wouldyourather.features.quizzes.quiz_add.QuizAddFragment
import com.zallerex.android.wouldyourather.features.quizzes.quiz_add.QuizAddFragment.QuizAddFragmentListener
import com.zallerex.android.wouldyourather.features.quizzes.quiz_play.QuizPlayFragment
import com.zallerex.android.wouldyourather.features.quizzes.quiz_play.QuizPlayFragment.QuizPlayFragmentListener
import com.zallerex.android.wouldyourather.features.quizzes.results.ResultsActivity
import com.zallerex.android.wouldyourather.models.Quiz
import com.zallerex.android.wouldyourather.models.Result
import io.github.krtkush.lineartimer.LinearTimer
import io.github.krtkush.lineartimer.LinearTimer.TimerListener
import io.github.krtkush.lineartimer.LinearTimerStates
import kotlinx.android.synthetic.main.activity_quiz.*
import java.io.Serializable

class QuizActivity : ShareableActivity(),
        QuizAddFragmentListener,
        QuizPlayFragmentListener,
        TimerListener {

    /**
     * Stays null until showTimerWithFadeInAnimation builds a timer, so the pause, resume and
     * restart calls before that do nothing.
     */
    private var linearTimer: LinearTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)

        // Priority order: a Quiz extra wins, opening the player when PLAY_QUIZ_TAG is set and the
        // editor in edit mode otherwise. Without a quiz, a deep-link id opens the player, then
        // shared text opens the editor with that title, else a plain editor with an optional
        // category. Empty strings count as absent.
        intent?.extras?.apply {
            // getBoolean defaults to false, so a missing flag means edit mode.
            val shouldPlayQuiz = getBoolean("PLAY_QUIZ_TAG")
            val quiz = getSerializable(Constants.START_QUIZ_TAG) as Quiz?
            val deepLinkedQuizId = getString(Constants.DEEP_LINK_QUIZ_TAG)
            val categoryTitle = getString("START_QUIZ_WITH_CATEGORY_TAG")
            val imageTitle = getString(Intent.EXTRA_TEXT)

            if (quiz != null) {
                if (shouldPlayQuiz)
                    showQuizPlayFragment(quiz)
                else // edit mode
                    showQuizAddFragmentWithEditMode(quiz)
            } else {
                when {
                    !deepLinkedQuizId.isNullOrEmpty() -> showQuizPlayFragmentWithDeeplinkedId(deepLinkedQuizId)
                    !imageTitle.isNullOrEmpty() -> showQuizAddFragmentWithTitle(imageTitle)
                    else -> showQuizAddFragment(categoryTitle)
                }
            }
        }

        // When there are no extras, the apply block above is skipped entirely, so this shows the
        // default editor instead.
        if (intent == null || intent?.extras == null)
            showQuizAddFragment(null)
    }

    private fun showQuizAddFragmentWithTitle(imageTitle: String) {
        showFragment(QuizAddFragment.newInstanceWithTitle(imageTitle), "quiz_add_fragment")
        showTimer(false)
    }

    private fun showQuizPlayFragmentWithDeeplinkedId(deepLinkedQuizId: String) {
        showFragment(QuizPlayFragment.newInstance(deepLinkedQuizId), "quiz_play_fragment")
        showTimer(false)
    }

    override fun onProgress(visibility: Boolean) {
        if (visibility) {
            quizActPb.visibility = View.VISIBLE
        } else {
            quizActPb.visibility = View.GONE
        }
    }

    override fun showTimer(show: Boolean) {
        if (show) {
            quizActLinearTimerLayout.visibility = View.VISIBLE
        } else {
            quizActLinearTimerLayout.visibility = View.GONE
        }
    }

    private fun showQuizAddFragment(quizCategoryName: String?) {
        // A null category falls back to the no-argument editor.
        showFragment(quizCategoryName?.let { QuizAddFragment.newInstance(it) } ?: QuizAddFragment.newInstance(), "quiz_add_fragment")
        showTimer(false)
    }

    private fun showQuizAddFragmentWithEditMode(quiz: Quiz) {
        showFragment(QuizAddFragment.newInstance(quiz), "quiz_add_fragment")
        showTimer(false)
    }

    private fun showQuizPlayFragment(quiz: Quiz) {
        showFragment(QuizPlayFragment.newInstance(quiz), "quiz_play_fragment")
        showTimer(false)
    }

    /**
     * replace removes whatever fragment is in the container, so only one of the two tags is live
     * at a time. No back stack entry is added, so Back does not return to the previous fragment.
     */
    private fun showFragment(fragment: Fragment, tag: String) {
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_in, 0, 0, R.anim.anim_out)
                .replace(R.id.quizActContainer, fragment, tag)
                .commit()
    }

    private fun addFragment(fragment: Fragment, tag: String) {
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_in, 0, 0, R.anim.anim_out)
                .add(R.id.quizActContainer, fragment, tag)
                .commit()
    }

    override fun onPlayQuiz(quiz: Quiz) {
        showQuizPlayFragment(quiz)
    }

    /**
     * The duration is given in seconds and turned into milliseconds, for example 15 becomes 15000
     * ms. The timer counts up in 1000 ms steps, delivered to timerTick; when it runs out,
     * animationComplete is called on this activity.
     */
    override fun showTimerWithFadeInAnimation(timeDurationPerQuestion: Int) {
        AnimationUtils.fadeIn(quizActLinearTimerLayout)
        linearTimer = LinearTimer.Builder()
                .linearTimerView(quizActLinearTimerView)
                .duration(1000 * timeDurationPerQuestion.toLong())
                .timerListener(this)
                .getCountUpdate(LinearTimer.COUNT_UP_TIMER, 1000L)
                .build()

        linearTimer?.startTimer()
    }

    override fun hideTimerWithFadeOutAnimation() {
        // The layout fades out only after an 800 ms delay.
        AnimationUtils.fadeOutWithDelay(quizActLinearTimerLayout, 800L)
    }

    override fun showCorrectScorePopUpAnimation(newScore: Int) {
        // For example, a newScore of 10 shows "10+".
        quizActScorePopUpText.text = "$newScore+"
        AnimationUtils.fadeInAndThenOut(quizActScorePopUpText)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 6741 matches the request sent by openImagePicker, and 420 matches the one sent by
        // onSetResult.
        when (requestCode) {
            6741// start picking image callback
            -> {
                // The picker signals success with result code 69, not RESULT_OK. Each of the three
                // extras is cast to String, so a missing extra throws.
                if (resultCode == 69) {
                    data?.apply {
                        val returnedUrl = getStringExtra("PHOTO_PICKER_ACTIVITY_RETURN_URL") as String
                        val returnedImageUploader = getStringExtra("PHOTO_PICKER_ACTIVITY_RETURN_UPLOADER") as String
                        val returnedUserSelfLink = getStringExtra("PHOTO_PICKER_ACTIVITY_RETURN_UPLOADER_URL") as String

                        // The image is applied only if the fragment under the editor tag is
                        // currently a QuizAddFragment.
                        getFragmentByTag("quiz_add_fragment").apply { if (this is QuizAddFragment) this.setImage(returnedUrl, returnedImageUploader, returnedUserSelfLink) }
                    }
                }
            }
            420// start set result callback
            -> {
                if (resultCode == Activity.RESULT_OK) {
                    // This cast throws if data is null or has no "result" extra.
                    val newResult = data?.getSerializableExtra("result") as Result
                    getFragmentByTag("quiz_add_fragment").apply { if (this is QuizAddFragment) setResult(newResult) }
                }
            }
        }
    }

    override fun openLink(link: String) {
        InteractiveCenter.openLink(this, link)
    }

    /**
     * The current question's time is folded into the total before the restart, so that time is
     * kept.
     */
    override fun restartTimer() {
        onTimerReset()
        linearTimer?.restartTimer()
    }

    override fun pauseTimer() {
        // Only an ACTIVE timer is paused; onResume in turn resumes only a PAUSED one. Because
        // onPause calls this, the clock stops while the screen is not in front.
        if (linearTimer != null && linearTimer?.getState() ==  LinearTimerStates.ACTIVE)
            linearTimer?.pauseTimer()
    }

    override fun onPause() {
        super.onPause()
        pauseTimer()
    }

    override fun onResume() {
        super.onResume()
        if (linearTimer != null && linearTimer?.getState() ==  LinearTimerStates.PAUSED)
            linearTimer?.resumeTimer()
    }

    /**
     * The pending question time is folded in first, and the milliseconds are then truncated to
     * whole seconds. For example, 12750 ms becomes 12.
     */
    override fun getElapsedTime(): Int {
        onTimerReset()
        return elapsedTime.toInt() / 1000
    }

    /**
     * elapsedTime sums the milliseconds of finished questions. timerPerQuestion holds the latest
     * tick value for the current question.
     */
    private var elapsedTime: Long = 0
    private var timerPerQuestion: Long = 0

    /**
     * For example, with timerPerQuestion at 3000, a call adds 3000 to elapsedTime and zeroes it. A
     * second call in a row then adds nothing, so the several callers that reset cannot count time
     * twice.
     */
    override fun onTimerReset() {
        elapsedTime += timerPerQuestion
        timerPerQuestion = 0
    }

    override fun timerTick(tickUpdateInMillis: Long) {
        // Count-up ticks give the time since this run began, so the value overwrites
        // timerPerQuestion rather than adding to it.
        timerPerQuestion = tickUpdateInMillis
        quizActClock.text = TimeUtils.getFormattedTime(tickUpdateInMillis)
    }

    /**
     * When time runs out, the question's time is recorded and the player moves on with a null
     * answer.
     */
    override fun animationComplete() {
        onTimerReset()
        (getFragmentByTag("quiz_play_fragment") as QuizPlayFragment?)?.moveToNextQuestion(null)
    }

    /**
     * Opens the results screen in edit mode. The edited Result comes back through the 420 branch
     * of onActivityResult.
     */
    override fun onSetResult(result: Result) {
        val intent = Intent(this, ResultsActivity().javaClass)
        intent.putExtra("open_set_result_activity_with_param", result as Serializable)
        intent.putExtra("RESULT_EDIT_MODE_TAG", true)
        startActivityForResult(intent, 420)
    }

    /**
     * Opens the results screen read-only, with both the quiz and the result.
     */
    private fun showResultActivity(quiz: Quiz, results: Result) {
        val intent = Intent(this, ResultsActivity().javaClass)
        intent.putExtra("OPEN_RESULT_WITH_QUIZ_TAG", quiz as Serializable)
        intent.putExtra("open_set_result_activity_with_param", results)
        intent.putExtra("RESULT_EDIT_MODE_TAG", false)
        startActivity(intent)
    }

    /**
     * A null result does nothing. Otherwise this activity finishes after starting the results
     * screen, so Back does not return to the quiz.
     */
    override fun openResult(quiz: Quiz, result: Result?) {
        result?.apply {
            showResultActivity(quiz, this)
            finish()
        }
    }

    override fun openImagePicker() {
        // The chosen photo comes back through the 6741 branch of onActivityResult.
        val intent = Intent(this, PhotoPickerActivity().javaClass)
        startActivityForResult(intent, 6741)
    }

    override fun closeEditorScreen() {
        finish()
    }

    /**
     * In the editor, Back asks for confirmation. In the player, a non-null finishedQuiz hands off
     * to Shutdown.now with the exit confirmation text. In every other case, the default Back
     * behavior applies.
     */
    override fun onBackPressed() {
        val quizAddFragment = getFragmentByTag("quiz_add_fragment") as QuizAddFragment?
        val quizPlayFragment = getFragmentByTag("quiz_play_fragment") as QuizPlayFragment?
        when {
            quizAddFragment != null -> {
                showExitConfirmationDialog(quizAddFragment.isEditMode())
            }
            quizPlayFragment != null -> {
                if (quizPlayFragment.finishedQuiz != null)
                    Shutdown.now(this, getString(R.string.play_quiz_exit_confirmation_text))
                else
                    super.onBackPressed()
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * The message depends on whether an existing quiz is being edited. Exit finishes the activity,
     * and No only closes the dialog.
     */
    private fun showExitConfirmationDialog(isEditMode: Boolean) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.are_you_sure)
        if (isEditMode) {
            builder.setMessage(R.string.add_quiz_exit_edit_mode_confirmation_text)
        } else {
            builder.setMessage(R.string.add_quiz_exit_confirmation_text)
        }
        builder.setPositiveButton(R.string.exit) { _, _ ->
            finish()
        }
        builder.setNegativeButton(android.R.string.no) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    /**
     * Scans the fragments currently attached and returns the first whose tag matches, or null when
     * there is none.
     */
    private fun getFragmentByTag(tag: String): Fragment? {
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment.tag == tag) {
                return fragment
            }
        }
        return null
    }
}
