/*
 * Renders the editable first card of a quiz inside a RecyclerView. The constructor looks up every
 * view once, and bind() fills them from a Quiz, attaching emoji input and click effects on each
 * call. When the background color or gradient direction is unset, bind() writes random values back
 * into the quiz. The second color is randomized and stored only some of the time. The card shows
 * one of three backgrounds: a two-color gradient, an image loaded by Glide behind a progress bar,
 * or a flat color.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_add

import android.graphics.drawable.Drawable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.mikhaellopez.gradientview.GradientView
import com.prathameshmore.toastylibrary.Toasty
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import com.zallerex.android.wouldyourather.common.ui.ColorsUtil
import com.zallerex.android.wouldyourather.common.ui.GradientHelper
import com.zallerex.android.wouldyourather.models.Quiz

import developer.semojis.Helper.EmojiconEditText
import developer.semojis.actions.EmojIconActions

import kotlin.random.Random

class StartItemVH(view: View) : RecyclerView.ViewHolder(view) {

    var title:EmojiconEditText = view.findViewById(R.id.startItemTitleText)
    /**
     * Not assigned anywhere in this class, so it stays null unless a caller stores the watcher it
     * attached to title.
     */
    var titleTw: TextWatcher? = null
    var textColorSelector:ImageView = view.findViewById(R.id.startItemTextColorBtn)

    var pb: ProgressBar = view.findViewById(R.id.startItemImagePb)
    var image: ImageView = view.findViewById(R.id.startItemImage)

    var optionsBar: LinearLayout = view.findViewById(R.id.startItemOptionsBar)

    var deleteBtn: TextView = view.findViewById(R.id.startItemDeleteBtn)
    var shareBtn: TextView = view.findViewById(R.id.startItemShareBtn)
    var playBtn: TextView = view.findViewById(R.id.startItemPlayBtn)

    var color: FrameLayout = view.findViewById(R.id.startItemColor)

    /**
     * Assigned only in initEmojies, so reading it before the first bind() throws.
     */
    private lateinit var emojiIcon:EmojIconActions
    var emojiBtn: ImageView = view.findViewById(R.id.startItemEmojiBtn)

    var uploadBtn:TextView = view.findViewById(R.id.startItemUploadBtn)

    var color2Btn: FrameLayout = view.findViewById(R.id.startItemColor2Btn)
    var colorSelector: ImageView = view.findViewById(R.id.startItemColorSelector)
    var color2Selector: ImageView = view.findViewById(R.id.startItemColor2Selector)

    val gradientBtn: ImageView = view.findViewById(R.id.startItemGradientBtn)
    val gradientView: GradientView = view.findViewById(R.id.gradientView)
    val rotateBtn: ImageView = view.findViewById(R.id.startItemGradRotate)

    private fun initEmojies() {
        // A new EmojIconActions is built on every bind, linking the title field and the emoji
        // button of this holder.
        emojiIcon = EmojIconActions(itemView.context, itemView, title, emojiBtn)
        emojiIcon.ShowEmojIcon()
    }

    fun bind(quiz: Quiz?, isUploadedByMe: Boolean, isUsingImage: Boolean, freeText: String?) {

        // Applied to the four action buttons again on every bind, including recycled holders.
        ClickShrinkHelper.applyClickShrink(deleteBtn,shareBtn,playBtn,uploadBtn)

        initEmojies()

        // The activated state of the gradient button mirrors isUsingImage.
        gradientBtn.isActivated = isUsingImage

        // The options bar is shown only when the quiz was uploaded by the current user.
        if (isUploadedByMe) {
            //showing options bar for quizzes uploaded by me
            optionsBar.visibility = View.VISIBLE

        } else {
            //hiding options bar in case not created by me
            optionsBar.visibility = View.GONE
        }



        // With a null quiz, only the buttons, the options bar and emoji input are set up. Title,
        // colors and image keep whatever a recycled holder last showed.
        if (quiz != null) {

            // Zero means unset. The random color is stored in the quiz, so later binds of the same
            // object keep it.
            val bkgColor: Int = if (quiz.bkgColor == 0) { //if color equals 0, this means it's not yet initialized
                quiz.bkgColor = ColorsUtil.randomColor //random to new quiz
                quiz.bkgColor
            } else { //if this has been initialized to some color, set to this color
                quiz.bkgColor
            }

            // Unset text color falls back to white, but this fallback is not written back to the
            // quiz.
            val txtColor: Int = if (quiz.titleTextColor == 0) { //if color equals 0, this means it's not yet initialized
                ContextCompat.getColor(itemView.context, R.color.white)
            } else {
                quiz.titleTextColor
            }


            // When the second color is unset and the upload button is not activated, a coin flip
            // either stores a random color or falls back to bkgColor without storing it. For
            // example, red bkgColor with bkg2Color 0 and a false flip gives a red-to-red gradient,
            // and the next bind may flip again.
            val bkg2Color: Int = if (quiz.bkg2Color == 0) {
                //if color2 equals 0 , this means it's not yet initialized
                //only if upload button isn't activated, sometimes randomizing a second color
                if (!uploadBtn.isActivated && Random.nextBoolean()) {
                    quiz.bkg2Color = ColorsUtil.randomColor
                    quiz.bkg2Color
                } else {
                    bkgColor
                }
            } else {
                quiz.bkg2Color
            }

            val gradRotation: GradientView.GradientDirection

            // Only directions 1 to 4 are valid. Anything else is replaced by nextInt(4) + 1, which
            // also lies in 1..4, and is saved to the quiz.
            if (quiz.titleColorDirection in 1..4){
                gradRotation = GradientHelper.getGradientDirection(quiz.titleColorDirection)
            }else{
                quiz.titleColorDirection = Random.nextInt(4) + 1
                gradRotation = GradientHelper.getGradientDirection(quiz.titleColorDirection)
            }


            // Title priority is the quiz title, then freeText, then an empty field showing the
            // new-quiz hint.
            if (quiz.title.isNotEmpty()) { //checking if quiz title was initialized
                title.setText(quiz.title)
            } else {
                if (freeText.isNullOrEmpty()) { //checking if there's free text
                    title.setText("")
                    title.hint = itemView.context.getString(R.string.common_new_quiz_title)
                } else {
                    title.setText(freeText)
                }
            }

            title.setTextColor(txtColor)
            textColorSelector.setColorFilter(txtColor)

            // The gradient is used only when the caller is not in image mode and the quiz has no
            // image. The flat color container is made transparent so the gradient shows through.
            if (!isUsingImage && quiz.image.isEmpty()) { //if not using image, show color2
                color2Btn.visibility = View.VISIBLE
                rotateBtn.visibility = View.VISIBLE
                color.setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.transparent))

                gradientView.visibility = View.VISIBLE
                image.visibility = View.GONE
                gradientView.start = bkgColor
                gradientView.end = bkg2Color
                gradientView.setDirection(gradRotation)
                color2Selector.setColorFilter(bkg2Color)
            } else {
                color2Btn.visibility = View.GONE
                rotateBtn.visibility = View.GONE
                // The progress bar stays visible until one of the Glide listener callbacks hides
                // it.
                if (quiz.image.isNotEmpty()) { //if has image
                    pb.visibility = View.VISIBLE
                    image.visibility = View.VISIBLE
                    gradientView.visibility = View.GONE
                    color.setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.transparent))
                    Glide.with(itemView.context)
                        .load(quiz.image)
                        .apply(RequestOptions().centerInside().centerCrop())
                        .listener(object : RequestListener<Drawable> {
                            // On failure, the progress bar is hidden and an error toast is shown.
                            // Returning false lets Glide go on with its normal failure handling
                            // for the target.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: com.bumptech.glide.request.target.Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                pb.visibility = View.GONE
                                Toasty(itemView.context).dangerToasty(
                                    itemView.context,
                                    itemView.context.getString(R.string.resource_load_fail_msg),
                                    Toast.LENGTH_SHORT,
                                    Gravity.BOTTOM
                                )
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: com.bumptech.glide.request.target.Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false lets Glide place the drawable into image itself.
                                pb.visibility = View.GONE
                                return false
                            }
                        })
                        .into(image)
                } else {
                    //if there's no image
                    image.visibility = View.GONE
                    pb.visibility = View.GONE
                    gradientView.visibility = View.GONE
                    color.setBackgroundColor(bkgColor)
                }
            }

            // The background selector tint follows bkgColor in every branch, even when an image is
            // shown.
            colorSelector.setColorFilter(bkgColor)
        }
    }

}
