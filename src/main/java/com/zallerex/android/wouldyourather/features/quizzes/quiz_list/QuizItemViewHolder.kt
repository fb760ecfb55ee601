/*
 * Fills one quiz row and picks its background in priority order: a loaded image, then a two-colour
 * gradient, then a flat colour. The four views are looked up once in the constructor and reused
 * for each quiz the recycled holder shows. The image and gradient branches set the visibility of
 * both views, and the flat-colour branch hides both, so no visibility from an earlier quiz carries
 * over.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_list

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.mikhaellopez.gradientview.GradientView
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ui.GradientHelper
import com.zallerex.android.wouldyourather.common.ui.TextViewUtils
import com.zallerex.android.wouldyourather.models.Quiz

import developer.semojis.Helper.EmojiconTextView

class QuizItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title: TextView = itemView.findViewById<EmojiconTextView>(R.id.quizTitle)
    private val image: ImageView = itemView.findViewById(R.id.quizImage)
    private val bkgColor: LinearLayout = itemView.findViewById(R.id.quizBkgColor)
    private val gradientView: GradientView = itemView.findViewById(R.id.gradientView)

    fun bind(quiz: Quiz) {
        title.text = quiz.title
        // A titleTextColor of 0 counts as unset and falls back to white.
        if (quiz.titleTextColor != 0) {
            title.setTextColor(quiz.titleTextColor)
        } else {
            title.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        }
        TextViewUtils.setTextViewSize(itemView.context, arrayListOf(title), 17f)
        // An image outranks the colours: a quiz with both an image and a bkg2Color shows only the
        // image.
        if (quiz.image.isNotEmpty()) {
            gradientView.visibility = View.GONE
            image.visibility = View.VISIBLE
            Glide.with(itemView.context).load(quiz.image).into(image)
        } else if (quiz.bkg2Color != 0) {
            gradientView.visibility = View.VISIBLE
            image.visibility = View.GONE
            // Clears any flat colour an earlier quiz left on the recycled container.
            bkgColor.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.transparent))
            // The gradient's direction is taken from titleColorDirection.
            gradientView.setDirection(GradientHelper.getGradientDirection(quiz.titleColorDirection))
            gradientView.setStart(quiz.bkgColor)
            gradientView.setEnd(quiz.bkg2Color)
        } else {
            gradientView.visibility = View.GONE
            image.visibility = View.GONE
            // A bkgColor of 0 counts as unset and falls back to green.
            if (quiz.bkgColor != 0) {
                bkgColor.setBackgroundColor(quiz.bkgColor)
            } else {
                bkgColor.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.green))
            }
        }
    }

}
