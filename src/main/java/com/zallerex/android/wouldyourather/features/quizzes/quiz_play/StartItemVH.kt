/*
 * Renders the quiz start card: the title text and color, then either the quiz image with an
 * optional uploader credit or a two-color gradient in the quiz's direction. Color fields of 0
 * count as unset and fall back to app colors. When the stored direction is outside 1–4, bind
 * writes a random one back into the quiz. A null quiz leaves the card untouched apart from the
 * shrink effect on the next button.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_play

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mikhaellopez.gradientview.GradientView
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import com.zallerex.android.wouldyourather.common.ui.GradientHelper
import com.zallerex.android.wouldyourather.common.ui.TextViewUtils
import com.zallerex.android.wouldyourather.models.Quiz

import developer.semojis.Helper.EmojiconTextView

import kotlin.random.Random

open class StartItemVH(view: View) : RecyclerView.ViewHolder(view) {

    var title: EmojiconTextView
    var backgroundColor: FrameLayout
    var image: ImageView
    var nextBtn: TextView
    val gradientView: GradientView
    val uploaderLayout: LinearLayout
    val uploaderName: TextView

    init {
        title = view.findViewById(R.id.playStartItemTitleText)
        backgroundColor = view.findViewById(R.id.playStartItemBkgColor)
        image = view.findViewById(R.id.playStartItemImage)
        nextBtn = view.findViewById(R.id.playStartItemNextBtn)
        gradientView = view.findViewById(R.id.playStartGradientView)
        uploaderLayout = view.findViewById(R.id.playQuizStartItemUploaderLayout)
        uploaderName = view.findViewById(R.id.playQuizStartItemUploaderText)

    }


    fun bind(quiz: Quiz?) {
        // Applied on every bind, even when the quiz is null.
        ClickShrinkHelper.applyClickShrink(nextBtn)
        if (quiz != null) {
            // A stored color of 0 means unset, so a green background and a white title are used
            // instead.
            val bkgColor = if (quiz.bkgColor != 0) {
                quiz.bkgColor
            } else {
                ContextCompat.getColor(itemView.context, R.color.green)
            }

            val textColor = if (quiz.titleTextColor != 0) {
                quiz.titleTextColor
            } else {
                ContextCompat.getColor(itemView.context, R.color.white)
            }
            // Without a second color, both gradient ends share bkgColor, giving a flat fill.
            val bkgColor2 = if (quiz.bkg2Color != 0) {
                quiz.bkg2Color
            } else {
                bkgColor
            }
            // Out-of-range directions get a random one
            val gradRotation: GradientView.GradientDirection = if (1 <= quiz.titleColorDirection && 4 >= quiz.titleColorDirection) GradientHelper.getGradientDirection(
                quiz.titleColorDirection
            ) else {
                // Writing the random pick back into the quiz keeps the same direction when this
                // quiz is bound again.
                quiz.titleColorDirection = Random.nextInt(4) + 1
                GradientHelper.getGradientDirection(
                    quiz.titleColorDirection
                )
            }

            if (quiz.title.isNotEmpty()) {
                title.text = quiz.title
            } else {
                title.text = itemView.context.getString(R.string.common_new_quiz_title)
            }

            title.setTextColor(textColor)

            // With an image, the gradient is hidden and the frame made transparent so only the
            // picture shows; the uploader credit appears, underlined, only when a name exists.
            if (quiz.image.isNotEmpty()) {
                image.visibility = View.VISIBLE
                gradientView.visibility = View.GONE

                if (quiz.imageUploader.isNotEmpty()) {
                    uploaderLayout.visibility = View.VISIBLE
                    uploaderName.text = quiz.imageUploader
                    TextViewUtils.underlineText(uploaderName)
                } else {
                    uploaderLayout.visibility = View.GONE
                }
                backgroundColor.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.transparent
                    )
                )


                // DiskCacheStrategy.RESOURCE caches the decoded, transformed image rather than the
                // original download.
                Glide.with(itemView.context)
                    .load(quiz.image)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerInside()
                    .centerCrop()
                    .apply(
                        RequestOptions()
                            .centerInside()
                            .centerCrop()
                    )
                    .into(image)
            } else {
                // The frame ends transparent in this branch too; the colors come from the gradient
                // view, which is made visible last and given the start color, end color and
                // direction.
                image.visibility = View.GONE
                uploaderLayout.visibility = View.GONE
                gradientView.visibility = View.GONE
                backgroundColor.setBackgroundColor(bkgColor)
                backgroundColor.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.transparent
                    )
                )

                gradientView.visibility = View.VISIBLE
                image.visibility = View.GONE
                gradientView.setStart(bkgColor)
                gradientView.setEnd(bkgColor2)
                gradientView.direction = gradRotation
            }
        }
    }
}
