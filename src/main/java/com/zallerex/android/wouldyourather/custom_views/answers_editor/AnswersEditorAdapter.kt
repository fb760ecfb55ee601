package com.zallerex.android.wouldyourather.custom_views.answers_editor

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.doOnTextChanged
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.Constants
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import com.zallerex.android.wouldyourather.models.Answer
import kotlinx.android.synthetic.main.add_answer_list_item.view.*
import kotlinx.android.synthetic.main.answer_list_item.view.*

class AnswersEditorAdapter(private val listener: AnswersEditorAdapterListener) :
    ListAdapter<Answer, RecyclerView.ViewHolder>(AnswerDiffCallback()) {

    // -1 means no correct answer selected
    private var correctAnswerPos: Int = -1

    // -1 means no answer is focused
    private var focusedAnswerPos: Int = -1

    /**
     * Interface used to notify parent that changes happened and that further actions may be required
     */
    interface AnswersEditorAdapterListener {
        fun onAnswersUpdated(position: Int)
        fun removeAnswer(position: Int)
        fun onSetCorrectAnswer(item: Answer)
        fun onAddNewAnswer()
        fun onMaxAnswersEntered()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == Constants.ANSWER_TYPE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.answer_list_item, parent, false)
            AnswerItemViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.add_answer_list_item, parent, false)
            AddAnswerItemViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The final position (itemCount - 1) is always the add button; every earlier position is
        // an answer.
        return if (position == itemCount - 1) Constants.ADD_ANSWER_TYPE else Constants.ANSWER_TYPE
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, pos: Int) {
        if (getItemViewType(pos) == Constants.ANSWER_TYPE) {

            (vh as AnswerItemViewHolder).apply {

                val answer = getItem(pos)
                val isCorrectAnswer = correctAnswerPos == pos
                // Only the last answer (just before the add button) shows the delete icon, so
                // answers are removed from the end only.
                val showDeleteIcon = pos == itemCount - 2
                val showKeyboard = focusedAnswerPos == pos

                // copy the edited text into the current list and notify parent; added before
                // bind's own watcher, so it still sees the old text and can tell an edit
                answerText.removeTextChangedListener(afterTw)
                afterTw = answerText.doOnTextChanged { text, _, _, _ ->
                    answer?.let { current ->
                        if (current.id == pos.toString()) {
                            val answerItem = currentList[pos]
                            if (answerItem.text != text.toString()) {
                                answerItem.text = text.toString()
                                listener.onAnswersUpdated(pos)
                            }
                        }
                    }
                }

                // An answer's id is its current position as a string. The text watchers,
                // setCorrect and the diff callback all rely on this.
                answer.id = pos.toString()
                bind(answer, isCorrectAnswer, showKeyboard, showDeleteIcon)

                // set item view current position
                itemView.tag = pos


                // set delete btn position as tag
                deleteBtn.tag = pos
                deleteBtn.setOnClickListener {
                    if (showDeleteIcon) {
                        // delete current list item when delete icon is available only

                        // next time we layout the recycler view, open the
                        // keyboard in the previous edit text
                        focusedAnswerPos = pos - 1


                        val currentItems =
                            this@AnswersEditorAdapter.getAnswers()
                        // delete one more item from the end of the list
                        val removePos = Math.min(currentItems.size - 1, pos)
                        // getAnswers returns a fresh copy. Removing from it leaves currentList
                        // untouched, and submitList gets a new instance, which it needs in order
                        // to run a diff.
                        val newItems = currentItems.apply {
                            removeAt(removePos)
                        }
                        // the new last answer is unchanged to the diff: rebind it for its delete icon and focus
                        submitList(newItems) { notifyItemChanged(pos - 1); listener.onAnswersUpdated(pos) }

                        // notify parent
                        listener.onAnswersUpdated(pos)
                    }
                }

                radioBtn.setOnClickListener {
                    // remove previous answer's green background
                    val oldPos = correctAnswerPos

                    // set new answer - position is the changed position
                    correctAnswerPos = pos

                    // change focused position
                    // now focus is on the correct answer
                    val oldFocusedPos = focusedAnswerPos
                    focusedAnswerPos = pos

                    // The notifications are posted so they run after this click handler returns.
                    // oldPos and oldFocusedPos may still be -1.
                    Handler().post {
                        notifyItemChanged(oldPos)
                        notifyItemChanged(oldFocusedPos)
                        notifyItemChanged(pos)

                    }

                    listener.onSetCorrectAnswer(getItem(pos))
                }
            }
        } else {
            // view type is add new answer, just bind it
            val holder = (vh as AddAnswerItemViewHolder)
            holder.bind()
            holder.apply {

                addBtn.setOnClickListener {
                    // don't allow to add more than max answers
                    if (itemCount <= Constants.ANSWERS_EDITOR_MAX_ANSWER_COUNT) {

                        // open keyboard in the last edit text
                        focusedAnswerPos = itemCount - 1
                        // notify parent that a new answer is added
                        listener.onAddNewAnswer()
                    } else {
                        // notify parent that max answers are entered
                        listener.onMaxAnswersEntered()
                    }
                }
            }
        }
    }

    // One extra slot follows the answers for the add button, so the last position is never an
    // answer and getItem must not be called for it.
    override fun getItemCount(): Int {
        // add one more item of view type ADD BUTTON
        return super.getItemCount() + 1
    }

    /**
     * Sets children's answer string at specific position
     */
    fun setAnswerText(text: String, position: Int) {
        getItem(position).apply {
            this.text = text
        }
        // The item is changed in place, which a diff would not detect, so the row is rebound
        // explicitly.
        notifyItemChanged(position)
    }

    /**
     * Returns children's answers as list of Answer objects
     */
    fun getAnswers(): ArrayList<Answer> {
        return ArrayList<Answer>().apply {
            // itemCount - 1 equals currentList.size, so this copies every answer and leaves out
            // the add button.
            addAll(currentList.toList().subList(0, itemCount - 1))
        }
    }

    /**
     * Sets current correct answer and notifies
     * UI to show it
     */
    fun setCorrect(correct: Answer) {
        // the answer's id holds its position; an empty id falls back to the first answer
        correctAnswerPos = if (correct.id.isNotEmpty()) correct.id.toInt() else 0
        // Every row is rebound because both the old and the new correct row need their radio
        // button and background updated.
        notifyDataSetChanged()
    }


    inner class MyCustomEditTextListener : TextWatcher {

        var position: Int = 0

        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i2: Int,
            i3: Int
        ) {
            // no op
        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
            currentList[position].apply {
                text = charSequence.toString()
            }

            listener.onAnswersUpdated(position)
        }

        override fun afterTextChanged(editable: Editable) {

        }
    }


    class AnswerItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private var tw: TextWatcher? = null
        var afterTw: TextWatcher? = null

        var answerLayout: CardView = view.answerEditLayout
        var answerText: TextView = view.answerEditText
        var radioBtn: RadioButton = view.answerRadioBtn
        var deleteBtn: ImageView = view.answerDeleteBtn

        fun bind(
            answer: Answer,
            isCorrectAnswer: Boolean,
            showKeyboard: Boolean,
            showDeleteIcon: Boolean
        ) {
            ClickShrinkHelper.applyClickShrink(deleteBtn, radioBtn)

            // Remove the old watcher before setting the text. It captured the previously bound
            // answer and would otherwise write this text into it.
            answerText.removeTextChangedListener(tw)

            answerText.text = answer.text

            // Text is saved only while this holder still sits at the position stored in the id, so
            // a recycled holder cannot overwrite another answer.
            tw = answerText.doOnTextChanged { charSequence, _, _, _ ->
                if (answer.id.toInt() == this@AnswerItemViewHolder.adapterPosition) {
                    // Save the change
                    answer.text = charSequence.toString()
                }
            }

            // INVISIBLE keeps the icon's space, so the row layout does not shift.
            if (showDeleteIcon) {
                deleteBtn.visibility = View.VISIBLE
            } else {
                deleteBtn.visibility = View.INVISIBLE
            }

            if (showKeyboard) {
                answerText.requestFocus()
            } else {
                answerText.clearFocus()
            }

            radioBtn.isChecked = isCorrectAnswer

            if (isCorrectAnswer) {
                answerLayout.setCardBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.green
                    )
                )
            } else {
                answerLayout.setCardBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorPrimaryDark
                    )
                )
            }
        }

    }

    class AddAnswerItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val addBtn: TextView = view.addAnswerBtn

        fun bind() {
            ClickShrinkHelper.applyClickShrink(addBtn)
        }
    }

    class AnswerDiffCallback : DiffUtil.ItemCallback<Answer>() {
        override fun areItemsTheSame(oldItem: Answer, newItem: Answer): Boolean {
            // Ids are positions, so items count as the same when they occupy the same position.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Answer, newItem: Answer): Boolean {
            return oldItem == newItem
        }
    }
}
