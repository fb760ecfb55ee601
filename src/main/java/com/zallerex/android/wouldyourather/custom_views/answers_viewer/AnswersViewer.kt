/*
 * A FrameLayout that shows a vertical list of answers in a RecyclerView and passes the adapter's
 * correct or wrong answer clicks on to an optional host listener. Construction inflates the layout
 * and then builds the recycler and adapter, so the adapter exists before any public setter can be
 * called. setList, setCorrectAnswer and setCanAnswer all forward straight to the adapter.
 */
package com.zallerex.android.wouldyourather.custom_views.answers_viewer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.models.Answer
import kotlinx.android.synthetic.main.answers_editor_layout.view.*

class AnswersViewer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle),
    AnswersViewerAdapter.AnswersEditorAdapterListener {

    // Stays null until setListener runs, and clicks made before then are dropped.
    private var listener: AnswersViewerListener? = null

    private var answers: ArrayList<Answer> = arrayListOf()

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: AnswersViewerAdapter
    private var correct: Answer? = null

    init {
        // Inflating must come first, because initRecycler reaches answersRecyclerView through the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.answers_editor_layout, this, true)
        initRecycler()
        // Here answers is still the empty list it was just given, so three blank Answer rows show
        // until setList replaces them.
        if (answers.isNotEmpty()) {
            adapter.submitList(answers)
        } else {
            adapter.submitList(arrayListOf(Answer(), Answer(), Answer()))
        }
    }

    private fun initRecycler() {
        layoutManager = LinearLayoutManager(context)
        answersRecyclerView.layoutManager = layoutManager
        adapter = AnswersViewerAdapter(this)

        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(
            answersRecyclerView.context, R.drawable.big_divider
        )
        // If the drawable is not found, the decoration keeps its default divider.
        dividerDrawable?.let {
            itemDecoration.setDrawable(it)
        }
        answersRecyclerView.addItemDecoration(itemDecoration)

        answersRecyclerView.adapter = adapter

    }

    override fun onCorrectAnswerClicked(answer: Answer) {
        listener?.onCorrectAnswerClicked(answer)
    }

    override fun onWrongAnswerClicked(answer: Answer) {
        listener?.onWrongAnswerClicked(answer)
    }


    fun setListener(listener: AnswersViewerListener) {
        this.listener = listener
    }

    fun setList(list: ArrayList<Answer>) {
        // Stores the caller's list object itself before submitting it.
        answers = list
        adapter.submitList(list)
    }

    fun setCorrectAnswer(correct: Answer) {
        adapter.setCorrectAnswer(correct)
    }

    fun setCanAnswer(canAnswer: Boolean) {
        adapter.setCanAnswer(canAnswer)
    }

    interface AnswersViewerListener {
        fun onCorrectAnswerClicked(answer: Answer)
        fun onWrongAnswerClicked(answer: Answer)
    }

}
