/*
 * Fills in the last step of a quiz editor list from a `Quiz`. That step covers the visibility
 * checkbox, the scoring mode, the per-question points and time, the category and four result
 * buttons. `bind` first applies the click effect and tint and loads the category list, then pushes
 * the quiz's fields into the views when a quiz is given. It also writes back to the quiz: a
 * matching category title is copied into it, and an empty results list is padded with four blank
 * `Result` objects. That padding runs before the four result buttons read results by index 0 to 3.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_add

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import com.zallerex.android.wouldyourather.models.Quiz
import com.zallerex.android.wouldyourather.models.Result
import info.hoang8f.android.segmented.SegmentedGroup
import it.sephiroth.android.library.numberpicker.NumberPicker
import org.angmarch.views.NiceSpinner

class FinishItemVH(view: View) : RecyclerView.ViewHolder(view) {
    val isPublic: CheckBox = view.findViewById(R.id.finishItemIsPublic)
    /**
     * `bind` sets the checked state on `timeQuizType` and `pointsQuizType` directly rather than
     * through this group.
     */
    val quizType: SegmentedGroup = view.findViewById(R.id.finishItemQuizTypeBtn)
    val timeQuizType: RadioButton = view.findViewById(R.id.finishItemQuizTypeTimeBtn)
    val pointsQuizType: RadioButton = view.findViewById(R.id.finishItemQuizTypePointsBtn)
    val timeLayout: LinearLayout = view.findViewById(R.id.timeLayout)
    val timeSpinner: NumberPicker = view.findViewById(R.id.timeSpinner)
    val pointsLayout: LinearLayout = view.findViewById(R.id.pointsLayout)
    val pointEditText: NumberPicker = view.findViewById(R.id.pointsEditText)
    val spinner: NiceSpinner = view.findViewById(R.id.nice_spinner)
    val spinnerLayout: LinearLayout = view.findViewById(R.id.categoryLayout)
    var uploadBtn: TextView = view.findViewById(R.id.finishItemUploadBtn)
    var bestOfBestBtn: TextView = view.findViewById(R.id.finishItemBestOfBestBtn)
    var bestBtn: TextView = view.findViewById(R.id.finishItemBestBtn)
    var goodBtn: TextView = view.findViewById(R.id.finishItemGoodBtn)
    var worstBtn: TextView = view.findViewById(R.id.finishItemWorstBtn)

    /**
     * The spinner selection comes from the matching position in `categoryList`, so the list order
     * must match what the spinner shows. With a null quiz, only the click effect, tint and spinner
     * data are applied.
     */
    fun bind(categoryList: ArrayList<String>, quiz: Quiz?, categoryTitle: String?) {

        // Add click shrink effect to all buttons and interactive elements
        ClickShrinkHelper.applyClickShrink(
            uploadBtn,
            isPublic,
            bestOfBestBtn,
            bestBtn,
            goodBtn,
            worstBtn
        )

        // Get the context to access ContextCompat for getting color resources
        val context = itemView.context

        // Set the tint color of the segmented group
        quizType.setTintColor(ContextCompat.getColor(context, R.color.dark_blue_40))

        // Add data source to spinner
        spinner.attachDataSource(categoryList)

        // The loop checks every entry without stopping, so if a title appears twice the last
        // matching index stays selected.
        if (categoryTitle != null)
            for (i in 0 until categoryList.size) {
                if (categoryList[i] == categoryTitle) {
                    spinner.setSelectedIndex(i)

                    // The category is written only when a list entry matched `categoryTitle`, and
                    // before the quiz block below runs.
                    if (quiz != null)
                        quiz.category = categoryTitle
                }
            }

        // Check if quiz is not null
        quiz?.let {
            // Check if in edit mode or not
            val isUpdateMode = quiz.id.isNotEmpty()

            // Set the default values
            val isPublic = quiz.isPublic ?: true
            // A missing mode defaults to score-based, so such a quiz opens with the points picker
            // shown.
            val isScoreQuizType = quiz.isScoreQuizType ?: true

            // Update the data to the views
            this.isPublic.isChecked = isPublic
            // Both per-question values are loaded whatever the mode; only the visible layout
            // switches below.
            pointEditText.progress = quiz.scorePerQuestion
            timeSpinner.progress = quiz.timePerQuestion

            // Select the correct Mode and update the views
            if (isScoreQuizType) {
                // The buttons and layouts are set as a pair so one mode is checked and one picker
                // is shown. For example, `isScoreQuizType` false checks the time button and shows
                // `timeLayout`.
                timeQuizType.isChecked = false
                pointsQuizType.isChecked = true
                timeLayout.visibility = View.GONE
                pointsLayout.visibility = View.VISIBLE
            } else {
                timeQuizType.isChecked = true
                pointsQuizType.isChecked = false
                timeLayout.visibility = View.VISIBLE
                pointsLayout.visibility = View.GONE
            }

            // Hide the category selection in update mode
            if (isUpdateMode) {
                // A non-empty id marks an existing quiz, so the category row is hidden and the
                // action button reads update.
                spinnerLayout.visibility = View.GONE
                uploadBtn.setText(R.string.update)
            } else {
                spinnerLayout.visibility = View.VISIBLE
                uploadBtn.setText(R.string.create_quiz)
            }

            // Create 4 results if none exists
            if (quiz.results.isEmpty())
                // This adds to the quiz's own list, so a later bind of the same quiz finds four
                // entries and skips this step.
                quiz.results.addAll(arrayListOf(Result(), Result(), Result(), Result()))

            // Change the button UI for best of best button
            if (quiz.results[0].title.isNotEmpty()) {
                bestOfBestBtn.setText(R.string.update)
                bestOfBestBtn.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
            } else {
                bestOfBestBtn.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.dark_blue_40
                    )
                )
                bestOfBestBtn.setText(R.string.set)
            }

            // Change the button UI for best button
            if (quiz.results[1].title.isNotEmpty()) {
                bestBtn.setTextColor(ContextCompat.getColor(context, R.color.white))
                bestBtn.setText(R.string.update)
            } else {
                bestBtn.setTextColor(ContextCompat.getColor(context, R.color.dark_blue_40))
                bestBtn.setText(R.string.set)
            }

            // Change the button UI for good button
            if (quiz.results[2].title.isNotEmpty()) {
                goodBtn.setTextColor(ContextCompat.getColor(context, R.color.white))
                goodBtn.setText(R.string.update)
            } else {
                goodBtn.setTextColor(ContextCompat.getColor(context, R.color.dark_blue_40))
                goodBtn.setText(R.string.set)
            }

            // Change the button UI for worst button
            if (quiz.results[3].title.isNotEmpty()) {
                worstBtn.setTextColor(ContextCompat.getColor(context, R.color.white))
                worstBtn.setText(R.string.update)
            } else {
                worstBtn.setTextColor(ContextCompat.getColor(context, R.color.dark_blue_40))
                worstBtn.setText(R.string.set)
            }

        }
    }
}
