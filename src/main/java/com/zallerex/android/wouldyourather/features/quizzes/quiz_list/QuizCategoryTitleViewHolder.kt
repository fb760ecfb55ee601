/*
 * Shows a category heading in a RecyclerView list row, looking up its TextView once when the
 * holder is created.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_list

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zallerex.android.wouldyourather.R

class QuizCategoryTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	private val title: TextView = itemView.findViewById(R.id.categoryItemTitle)
	
	fun bind(categoryTitle: String) {
		// An empty title falls back to a fixed string resource.
		if (categoryTitle.isNotEmpty()) {
			title.text = categoryTitle
		} else {
			title.text = itemView.context.getString(R.string.quizzes_adapter_my_quizzes)
		}
	}
	
}
