/*
 * Shows answers as tappable cards, lets the user pick one, tells the listener whether that pick
 * matches the correct answer, and then recolours the cards. The private answerClicked field links
 * click handling and binding. Once it is set, later clicks are ignored, and every rebind asks
 * getIsTrueAnswer which colour each card should get. setCorrectAnswer must be called before the
 * first click, because correct is lateinit and onAnswerClicked reads it. setCanAnswer can block
 * clicks without recording a pick.
 */
package com.zallerex.android.wouldyourather.custom_views.answers_viewer

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import com.zallerex.android.wouldyourather.models.Answer

class AnswersViewerAdapter(
    private val listener: AnswersEditorAdapterListener
) : ListAdapter<Answer, RecyclerView.ViewHolder>(AnswerDiffCallback()) {

    private var canAnswer = true
    private var answerClicked: Answer? = null
    private lateinit var correct: Answer

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.answer_view_list_item, parent, false)
        return AnswerItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewHolder = holder as AnswerItemViewHolder
        val answer = getItem(position)!!
        val isTrue: Boolean? = getIsTrueAnswer(answer)
        // Overwrites the model's id with its list position, so AnswerDiffCallback matches items by
        // position.
        answer.id = position.toString()
        itemViewHolder.bind(answer, isTrue)
        itemViewHolder.itemView.tag = position
        holder.itemView.findViewById<CardView>(R.id.answerViewLayout).setOnClickListener {
            onAnswerClicked(answer)
        }
        // A tap on the text is forwarded to the card, so both views go through the same
        // onAnswerClicked path.
        holder.itemView.findViewById<TextView>(R.id.answerViewText).setOnClickListener {
            holder.itemView.findViewById<CardView>(R.id.answerViewLayout).callOnClick()
        }
    }

    private fun onAnswerClicked(answer: Answer?) {
        answer ?: return
        // Only the first accepted click counts, because nothing in this class clears
        // answerClicked.
        if (answerClicked != null) return
        if(!canAnswer) return
        answerClicked = answer
        if (answer.text == correct.text) {
            listener.onCorrectAnswerClicked(answer)
        } else {
            listener.onWrongAnswerClicked(answer)
        }
        // After a 420 ms delay, every row is rebound, so the clicked and correct cards pick up
        // their result colours.
        Handler().postDelayed({
            notifyDataSetChanged()
        }, 420)

    }

    /**
     * When false, clicks are ignored and no pick is recorded, so the user can still answer after
     * it is set back to true.
     */
    fun setCanAnswer(canAnswer: Boolean) {
        this.canAnswer = canAnswer
    }

    // Colours the clicked answer and the correct one; null keeps the default colour.
    private fun getIsTrueAnswer(answer: Answer): Boolean? {
        if (answerClicked == null) {
            return null
        }
        // For example, with answers A, B and C, where B is correct and A is clicked, A gives false
        // (red), B gives true through the next check, and C gives null.
        if (answerClicked!!.text == answer.text) {
            return answer.text == correct.text
        }
        if (answerClicked!!.text != answer.text &&
            answer.text == correct.text) {
            return answer.text == correct.text
        }
        return null
    }

    class AnswerItemViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        var answerLayout: CardView = view.findViewById(R.id.answerViewLayout)
        var answerText: TextView = view.findViewById(R.id.answerViewText)

        /**
         * Each branch sets a colour, so a recycled card never keeps the colour of a previous
         * answer.
         */
        fun bind(answer: Answer, isTrue: Boolean?) {

            ClickShrinkHelper.applyClickShrink(answerLayout)

            answerText.text = answer.text

            if (isTrue != null) {
                if (isTrue) {
                    answerLayout.setCardBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.green)
                    )
                } else {
                    answerLayout.setCardBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.dark_red2)
                    )
                }
            } else {
                answerLayout.setCardBackgroundColor(
                    ContextCompat.getColor(itemView.context, R.color.colorPrimaryDark)
                )
            }

        }
    }

    interface AnswersEditorAdapterListener {
        fun onCorrectAnswerClicked(answer: Answer)
        fun onWrongAnswerClicked(answer: Answer)
    }

    class AnswerDiffCallback : DiffUtil.ItemCallback<Answer>() {

        override fun areItemsTheSame(oldItem: Answer, newItem: Answer): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Answer, newItem: Answer): Boolean {
            // Rows are redrawn only when Answer's equals reports a change.
            return oldItem == newItem
        }
    }

    fun setCorrectAnswer(correct: Answer) {
        this.correct = correct
    }

}
