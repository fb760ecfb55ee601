/*
 * Shows one quiz category as a section of a sectioned RecyclerView, with a header, a row per quiz
 * and a footer holding an add button. Header, row and footer clicks go to a ClickListener, which
 * must be set through setListener before the user clicks anything. Collapsing is driven by the
 * expanded flag: getContentItemsTotal reads it, so a collapsed section keeps only its header and
 * footer.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_list

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.hardik.clickshrinkeffect.applyClickShrink
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.models.Quiz

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import java.util.ArrayList

class QuizCategory(private val categoryTitle: String, private val quizzes: ArrayList<Quiz>)
	: Section(SectionParameters.builder().itemResourceId(R.layout.quizzes_section_item)
	.headerResourceId(R.layout.quizzes_category_header)
	.footerResourceId(R.layout.quizzes_category_footer)
	.build()) {
	
	/**
	 * Callbacks the host implements; the section also asks it whether a long press may open a quiz
	 * outside play mode.
	 */
	interface ClickListener {
		fun isDeveloperMode(): Boolean
		fun isUploadedByMe(id: String): Boolean
		fun onFooterAddQuizClick(categoryTitle: String)
		fun onHeaderRootViewClicked(sectionTitle: String, section: QuizCategory)
		fun onQuizClick(playMode: Boolean, quiz: Quiz)
	}
	
	/**
	 * The click lambdas read this only when tapped, so a tap before setListener throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var listener: ClickListener
	/**
	 * Gives Java callers isExpanded() instead of getExpanded().
	 */
	@get:JvmName("isExpanded")
	var expanded: Boolean = true
	
	fun setListener(listener: ClickListener) {
		this.listener = listener
	}
	
	/**
	 * For example, a category of 5 quizzes reports 5 rows when expanded and 0 when collapsed.
	 */
	override fun getContentItemsTotal(): Int {
		return if (expanded) {
			quizzes.size
		} else 0
	}
	
	override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
		return QuizItemViewHolder(view)
	}
	
	/**
	 * The footer keeps no state, so the library's EmptyViewHolder is used and the button is found
	 * by id on each bind.
	 */
	override fun getFooterViewHolder(view: View?): RecyclerView.ViewHolder {
		return SectionedRecyclerViewAdapter.EmptyViewHolder(view)
	}
	
	override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?) {
		val itemHolder = holder as SectionedRecyclerViewAdapter.EmptyViewHolder
		itemHolder.itemView.findViewById<LottieAnimationView>(R.id.footerAddQuizBtn).applyClickShrink()
		itemHolder.itemView.findViewById<LottieAnimationView>(R.id.footerAddQuizBtn).setOnClickListener {
			listener.onFooterAddQuizClick(categoryTitle)
		}
	}
	
	override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val itemHolder = holder as QuizItemViewHolder
		// The position counts from this section's first item, so it indexes quizzes directly.
		val quiz = quizzes[position]
		itemHolder.bind(quiz)
		itemHolder.itemView.findViewById<LinearLayout>(R.id.quizBtnLayout).applyClickShrink()
		// A titled category opens its quizzes in play mode
		itemHolder.itemView.findViewById<LinearLayout>(R.id.quizBtnLayout).setOnClickListener {
			// An empty categoryTitle passes false here.
			listener.onQuizClick(categoryTitle.isNotEmpty(), quiz)
		}
		
		// Long click opens the quiz outside play mode for developers or the quiz's uploader
		itemHolder.itemView.findViewById<LinearLayout>(R.id.quizBtnLayout).setOnLongClickListener {
			// Returning true consumes the long press so the ordinary click does not also fire,
			// while false lets it through.
			if (isDeveloperMode() || isUploadedByMe(quiz.id)) {
				listener.onQuizClick(false, quiz)
				return@setOnLongClickListener true
			}
			return@setOnLongClickListener false
		}
		
		
	}
	
	private fun isDeveloperMode(): Boolean {
		return listener.isDeveloperMode()
	}
	
	private fun isUploadedByMe(id: String): Boolean {
		return listener.isUploadedByMe(id)
	}
	
	override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
		val itemHolder = holder as QuizCategoryTitleViewHolder
		itemHolder.bind(categoryTitle)
		itemHolder.itemView.applyClickShrink()
		itemHolder.itemView.setOnClickListener {
			// Hands over the section itself, so the host can read or change expanded.
			listener.onHeaderRootViewClicked(categoryTitle, this)
		}
	}
	
	override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
		return QuizCategoryTitleViewHolder(view)
	}
	
}
