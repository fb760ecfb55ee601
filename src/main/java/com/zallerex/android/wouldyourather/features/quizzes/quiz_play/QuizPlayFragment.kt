/*
 * Runs a quiz as a scrolling list of questions inside a host that must implement
 * QuizPlayFragmentListener. The quiz comes either from the arguments or, given only an id, from
 * the view model's foundQuiz once it loads. The question list is trimmed to its first entry, and
 * later lists from the view model's questionsList are submitted to PlayQuizAdapter. Each answer
 * from the adapter goes to the view model, and sound, timer and result display go to the host.
 * Scrolls and timer changes run after an 1800 ms delay on a shared Handler, which is cleared when
 * the view is destroyed.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_play

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.MediaPlayer
import com.zallerex.android.wouldyourather.common.MyDildo
import com.zallerex.android.wouldyourather.models.Answer
import com.zallerex.android.wouldyourather.models.Quiz
import com.zallerex.android.wouldyourather.models.QuizQuestion
import com.zallerex.android.wouldyourather.models.Result

import kotlinx.android.synthetic.main.quiz_play_fragment.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class QuizPlayFragment : Fragment(), PlayQuizAdapter.PlayQuizAdapterListener {
    /**
     * Holds the quiz's question list and decides when it is finished; this fragment only reacts to
     * its LiveData.
     */
    private val viewModel: QuizPlayViewModel by viewModel()
    private var listener: QuizPlayFragmentListener? = null
    private var mediaPlayer: MediaPlayer? = null
    private var quiz: Quiz? = null
    private var quizId: String? = null
    private lateinit var adapter: PlayQuizAdapter
    /**
     * Null until startQuizTimerIfNeeded sets it false or onFinishedQuiz sets it true.
     */
    var finishedQuiz: Boolean? = null
    private var layoutManager: LinearLayoutManager? = null
    private var wrongAnswersCounter = 0
    /**
     * Delayed scrolls and timer calls are posted here so onDestroyView can cancel them all at
     * once.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys must match the ones newInstance writes, or both fields stay null and no quiz
        // starts.
        arguments?.let {
            quiz = it.getSerializable("PLAY_QUIZ_QUIZ_PARAM") as Quiz?
            quizId = it.getString("PLAY_QUIZ_QUIZ_ID_PARAM")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.quiz_play_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // the delayed scrolls need the view
        handler.removeCallbacksAndMessages(null)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws when the host does not implement the listener, so every later listener call can
        // assume a host while attached.
        if (context is QuizPlayFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement QuizPlayFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        context?.let { mediaPlayer = MediaPlayer(it, "CORRECT_ANSWER_SOUND_TAG") }

        // A quiz passed in starts at once; an id alone is fetched, and the quiz starts later in
        // onFoundDeepLinkedQuizInServer.
        quiz?.let { startQuiz(it) }
        if (quiz == null && !quizId.isNullOrEmpty()) {
            viewModel.getQuizById(quizId!!)
        }

        initObservers()
        initRecycler()
    }


    // Keeps only the first question in the quiz's list
    private fun startQuiz(quiz: Quiz) {
        viewModel.setQuiz(quiz)
        // An empty questions list throws here, so a quiz needs at least one question.
        val firstQuestion = quiz.questions[0]
        quiz.questions.clear()
        quiz.questions.add(firstQuestion)
    }

    private fun initObservers() {
        viewModel.questionsList.observe(viewLifecycleOwner, Observer { list ->
            handleQuizFeed(list)
        })
        viewModel.finishedQuiz.observe(viewLifecycleOwner, Observer { isFinishedQuiz ->
            handleFinishedQuizUseCase(isFinishedQuiz)
        })
        viewModel.foundQuiz.observe(viewLifecycleOwner, Observer { deeplinkedQuiz ->
            onFoundDeepLinkedQuizInServer(deeplinkedQuiz)
        })
        viewModel.progressData.observe(viewLifecycleOwner, Observer { isLoading ->
            handleLoading(isLoading)
        })
    }

    private fun handleLoading(loading: Boolean?) {
        if (loading != null) {
            // A null loading value is ignored and does not reach the host.
            listener?.onProgress(loading)
        }
    }

    private fun onFoundDeepLinkedQuizInServer(deeplinkedQuiz: Quiz?) {
        if (deeplinkedQuiz != null) {
            // The field is set first because initRecycler reads it and builds nothing while it is
            // null.
            quiz = deeplinkedQuiz
            initRecycler()
            startQuiz(deeplinkedQuiz)
        }
    }

    private fun handleFinishedQuizUseCase(finishedQuiz: Boolean?) {
        finishedQuiz?.let {
            if (it) {
                onFinishedQuiz()
                handler.postDelayed({
                    // The target is past the last item; with 5 items it scrolls to position 7, so
                    // the list runs to its end once the finish item is added.
                    val size = layoutManager!!.itemCount
                    smoothScrollToPosition(size + 2)
                }, 1800)
            }
        }
    }

    private fun handleQuizFeed(newList: List<QuizQuestion>?) {
        if (newList != null) {
            adapter.submitList(newList)
            // A single-item list is the first question, already on screen, so only longer lists
            // move on; a list of 3 moves to position 2.
            if (newList.size > 1) {
                moveToNextQuestion(newList.size - 1)
            }
        }
    }

    private fun initRecycler() {
        // Does nothing while quiz is null, which leaves the lateinit adapter unset until a quiz
        // exists.
        quiz?.let {
            layoutManager = LinearLayoutManager(context)
            quizPlayFragRecycler.layoutManager = layoutManager
            adapter = PlayQuizAdapter(it, this)

            val dividerItemDecoration = DividerItemDecoration(context,
                    DividerItemDecoration.VERTICAL)
            ContextCompat.getDrawable(quizPlayFragRecycler.context,
                    R.drawable.divider)?.let { dr ->
                dividerItemDecoration.setDrawable(dr)
            }
            quizPlayFragRecycler.addItemDecoration(dividerItemDecoration)
            quizPlayFragRecycler.adapter = adapter
        }
    }

    override fun smoothScrollToPosition(position: Int) {
        quizPlayFragRecycler.smoothScrollToPosition(position)
    }

    override fun onCorrectAnswerClicked(answer: Answer, quizQuestion: QuizQuestion) {
        mediaPlayer?.playCorrectSound()
        // The timer is paused before the view model decides what comes next; with no quiz only the
        // sound and pause happen.
        listener?.pauseTimer()

        quiz?.let {
            listener?.showCorrectScorePopUpAnimation(it.scorePerQuestion)
            viewModel.onAnswerClicked(answer, quizQuestion, it)
        }
    }

    override fun onWrongAnswerClicked(answer: Answer, quizQuestion: QuizQuestion) {
        wrongAnswersCounter++

        mediaPlayer?.playWrongSound()
        // The first wrong answer ends the quiz
        if (wrongAnswersCounter == 1) {
            handleFinishedQuizUseCase(true)
        } else if (quiz != null) {
            viewModel.onAnswerClicked(answer, quizQuestion, quiz!!)
        }

        // The vibration and timer pause run only while the fragment still has a context.
        context?.also {
            MyDildo.vibrate(it, 120)
            listener?.pauseTimer()
        }
    }

    fun moveToNextQuestion(position: Int?) {
        // A null position falls back to the full question count, which always takes the finish
        // branch.
        val numberOfQuestions = viewModel.getOriginalArray().size
        val pos = position ?: numberOfQuestions
        handler.postDelayed({
            smoothScrollToPosition(pos + 1)
            // With 10 original questions, position 9 scrolls to 10 and restarts the timer, while
            // position 10 scrolls to 11 and finishes the quiz.
            if (pos < numberOfQuestions) {
                listener?.restartTimer()
            } else {
                onFinishedQuiz()
            }
        }, 1800)
    }

    fun onFinishedQuiz() {
        listener?.hideTimerWithFadeOutAnimation()
        finishedQuiz = true
        // Relies on the adapter, so it must not run before initRecycler has built one.
        adapter.showFinishItem()
    }

    override fun calculateResult(points: Int) {
        quiz?.let {
            // The result uses the host's elapsed time, or timePerQuestion when the host reports
            // none.
            val result = viewModel.calculateResult(it, points, getElapsedTime())
            listener?.openResult(it, result)
        }
    }

    override fun getElapsedTime(): Int {
        val time = listener?.getElapsedTime()
        return if (time != null) {
            time
        } else {
            // Gives 0 only when both the host's time and the quiz are missing.
            quiz?.timePerQuestion ?: 0
        }
    }

    override fun openLink(url: String) {
        listener?.openLink(url)
    }

    companion object {

        @JvmStatic
        fun newInstance(quiz: Quiz) =
                QuizPlayFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("PLAY_QUIZ_QUIZ_PARAM", quiz)
                    }
                }

        @JvmStatic
        fun newInstance(quizId: String) =
                QuizPlayFragment().apply {
                    arguments = Bundle().apply {
                        // Stored as a Serializable but read back in onCreate with getString, which
                        // works because the value is a String.
                        putSerializable("PLAY_QUIZ_QUIZ_ID_PARAM", quizId)
                    }
                }
    }

    override fun startQuizTimerIfNeeded() {
        // Scrolls past the intro item to the first question and marks the quiz as not finished.
        smoothScrollToPosition(1)
        finishedQuiz = false
        quiz?.let { quiz ->
            quiz.isScoreQuizType?.let { isScoreType ->
                if (isScoreType) {
                    listener?.showTimer(false)
                } else {
                    listener?.showTimerWithFadeInAnimation(quiz.timePerQuestion)
                }
            }
        }
    }

    /**
     * The host's side of the fragment, which covers timer control, score animation, loading state,
     * links and showing the result.
     */
    interface QuizPlayFragmentListener {
        fun pauseTimer()
        fun openResult(quiz: Quiz, result: Result?)
        fun showTimerWithFadeInAnimation(timePerQuestion: Int)
        fun showCorrectScorePopUpAnimation(scorePerQuestion: Int)
        fun hideTimerWithFadeOutAnimation()
        fun restartTimer()
        fun showTimer(show: Boolean)
        fun getElapsedTime(): Int?
        fun openLink(url: String)
        fun onProgress(isLoading: Boolean)
    }
}
