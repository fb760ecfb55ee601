/*
 * Hosts an editable list of answers in a RecyclerView and relays the adapter's edit events to an
 * outer listener. The adapter reports edits through AnswersEditorAdapterListener, which this view
 * implements. On each change it rebuilds the answer list from the adapter's current contents,
 * pushes the list back with submitList, and notifies the AnswersEditorListener set through
 * setListener. The recycler is set up in init, so the adapter exists before any public method
 * runs.
 */
package com.zallerex.android.wouldyourather.custom_views.answers_editor

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.models.Answer
import kotlin.math.min

class AnswersEditor @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs), AnswersEditorAdapter.AnswersEditorAdapterListener {

    private lateinit var adapter: AnswersEditorAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private var listener: AnswersEditorListener? = null
    /**
     * Local copy of the answers, replaced whenever the adapter reports a change or setList is
     * called.
     */
    private var answers: ArrayList<Answer> = arrayListOf()


    init {
        LayoutInflater.from(context).inflate(
            R.layout.answers_editor_layout,
            this,
            true
        )
        initRecycler()
        if (answers.isNotEmpty()) {
            adapter.submitList(answers)
        } else {
            // Seeds the editor with a "yes" answer, a "no" answer and one blank Answer.
            adapter.submitList(
                arrayListOf(
                    Answer(resources.getString(R.string.common_yes)),
                    Answer(resources.getString(R.string.common_no)),
                    Answer()
                )
            )
        }
    }


    private fun initRecycler() {
        layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.answersRecyclerView).layoutManager = layoutManager
        adapter = AnswersEditorAdapter(this)
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(
            findViewById<RecyclerView>(R.id.answersRecyclerView).context,
            R.drawable.big_divider
        )
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        if (dividerDrawable != null) {
            dividerItemDecoration.setDrawable(dividerDrawable)
        }
        findViewById<RecyclerView>(R.id.answersRecyclerView).addItemDecoration(dividerItemDecoration)

        findViewById<RecyclerView>(R.id.answersRecyclerView).adapter = adapter
    }


    /**
     * The position argument is not used; the whole list is re-read from the adapter.
     */
    override fun onAnswersUpdated(position:Int) {
        answers = getAnswers()
        listener?.onAnswersUpdated()
    }


    override fun onMaxAnswersEntered() {
        listener?.onMaxAnswersEntered()
    }

    override fun removeAnswer(position: Int) {
        val newList = adapter.getAnswers()
        // min clamps the index so that an out-of-range position removes the last item: with 3
        // answers and position 5, index 2 is removed.
        newList.removeAt(min(newList.size - 1, position))
        setList(newList)
        adapter.notifyItemRemoved(position)
        adapter.notifyDataSetChanged()
        listener?.onAnswersUpdated()
    }

    /**
     * Appends a blank Answer to a copy taken from the adapter, then resubmits the whole list.
     */
    override fun onAddNewAnswer() {
        val newList = adapter.getAnswers()
        newList.add(Answer())
        setList(newList)
    }

    override fun onSetCorrectAnswer(item: Answer) {
        if (item != null) {
            listener?.onSetCorrectAnswer(item)
        }
    }

    fun setListener(listener: AnswersEditorListener) {
        this.listener = listener
    }

    fun setList(list: ArrayList<Answer>) {
        answers = list
        // The callback passed to submitList tells the listener once the new list has been handed
        // to the adapter.
        adapter.submitList(list) { listener?.onAnswersUpdated() }
    }

    /**
     * Reads from the adapter rather than the answers field, so it reflects the latest edits.
     */
    fun getAnswers(): ArrayList<Answer> {
        return adapter.getAnswers()
    }

    fun setCorrect(correct: Answer) {
        adapter.setCorrect(correct)
    }

    /**
     * Implemented by the hosting screen to receive edit events from this view.
     */
    interface AnswersEditorListener {
        fun onMaxAnswersEntered()
        fun removeAnswer(position: Int)
        fun onSetCorrectAnswer(answer: Answer)
        fun onAnswersUpdated()
    }

    fun setAnswerText(text: String, position: Int) {
        adapter.setAnswerText(text, position)
    }
}
