/*
 * Shows a user's questions as cards in a RecyclerView, with at most one card expanded at a time to
 * show vote results and actions. The adapter binds each card through QuestionItemViewHolder.bind,
 * filling in per-user data it pulls from the listener: the user's vote, like state, ownership and
 * developer status. Clicks on share, like, report, dismiss, open, edit and delete are passed back
 * to the listener. The expanded card is tracked by a single position field, which the card-click
 * handler, expandNextItem and setExpandedQuestionPos all change. Each of them then asks
 * RecyclerView to rebind the affected rows.
 */
package com.zallerex.android.wouldyourather.features.my_questions

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.hardik.clickshrinkeffect.applyClickShrink
import com.mikhaellopez.gradientview.GradientView
import com.prathameshmore.toastylibrary.Toasty
import com.skydoves.progressview.ProgressView
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ui.ColorsUtil
import com.zallerex.android.wouldyourather.common.ui.TextViewUtils
import com.zallerex.android.wouldyourather.custom_views.AutofitTextView
import com.zallerex.android.wouldyourather.models.Question
import com.varunest.sparkbutton.SparkButton
import com.varunest.sparkbutton.SparkEventListener
import developer.semojis.Helper.EmojiconTextView
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * ListAdapter diffs submitted lists with QuestionListDiffCallback, so rows rebind only for
 * questions whose id is new or whose contents changed.
 */
class MyQuestionsListAdapter(private val listener: MyQuestionListAdapterListener) :
    ListAdapter<Question, RecyclerView.ViewHolder>(QuestionListDiffCallback()) {
    /**
     * Every row uses one layout and one holder type, and viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(
            R.layout.my_question_list_item,
            parent, false
        )
        return QuestionItemViewHolder(view)
    }

    /**
     * Binding asks the listener for this question's vote, like and ownership state on every bind.
     * The handlers below capture this bind's question object and values, and each rebind replaces
     * them.
     */
    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val holder = vh as QuestionItemViewHolder
        val question = getItem(position)
        // The value is null when the user has not voted, true for the yes option and false for the
        // no option.
        val currentUserRatingForQuestionYes = getRatingForQuestionId(question.id)
        var isLikedByMe = isLikedByMe(question.id)
        // Only the row whose position equals expandedQuestionPos is drawn expanded.
        val isExpanded = expandedQuestionPos == position
        val isUploadedByMe = isUploadedByMe(question.id)
        // Developers get the same edit and delete buttons as the uploader, because the two flags
        // are ORed into the uploader parameter of bind.
        val isDeveloper = listener.amIaDeveloper()
        holder.bind(question, currentUserRatingForQuestionYes, isLikedByMe, isExpanded, isUploadedByMe || isDeveloper, isReportsMode)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            // The position is read when the click happens, not captured at bind time, so it stays
            // right after rows move without a rebind.
            val clickedPos: Int get() = holder.adapterPosition
            override fun onClick(v: View?) {
                // The old expanded row is redrawn first so it collapses. The clicked row then
                // becomes expanded, or collapses to -1 if it was already expanded. For example,
                // with row 2 expanded, a click on row 2 sets -1, while a click on row 5 sets 5 and
                // redraws both rows.
                notifyItemChanged(expandedQuestionPos)
                expandedQuestionPos = if (expandedQuestionPos == clickedPos) -1 else clickedPos
                notifyItemChanged(clickedPos)
            }
        })
        holder.itemView.findViewById<TextView>(R.id.myQuesItemShareBtn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    var shareText = ""

                    // When the storage read permission is not granted, the share text starts with
                    // the two option texts joined as a question, such as "A or B?". Otherwise it
                    // starts empty.
                    if (ContextCompat.checkSelfPermission(
                            holder.itemView.context,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        shareText =
                            holder.itemView.findViewById<EmojiconTextView>(R.id.myQuesItemYesBtnText).text.toString() +
                                    " " + holder.itemView.context.getString(R.string.common_or) + " " +
                                    holder.itemView.findViewById<EmojiconTextView>(R.id.myQuesItemNoBtnText).text.toString() +
                                    "?"

                    }

                    // The user's choice is taken from whichever option button is activated in the
                    // view. If neither is, it falls back to the stored rating captured at bind
                    // time.
                    var userVoteYesOrNo =
                        if (holder.itemView.findViewById<LinearLayout>(R.id.myQuesItemYesBtn).isActivated) true
                        else if (holder.itemView.findViewById<LinearLayout>(R.id.myQuesItemNoBtn).isActivated) false
                        else null

                    if (userVoteYesOrNo == null) {
                        userVoteYesOrNo = currentUserRatingForQuestionYes
                    }

                    // With no vote at all, nothing about the user's choice is added, and only the
                    // suffix follows.
                    if (userVoteYesOrNo != null) {
                        shareText += if (userVoteYesOrNo) {
                            " ${
                                holder.itemView.context.getString(
                                    R.string.share_text
                                )
                            } ${holder.itemView.findViewById<EmojiconTextView>(R.id.myQuesItemYesBtnText).text}\n"
                        } else {
                            " ${
                                holder.itemView.context.getString(
                                    R.string.share_text
                                )
                            } ${holder.itemView.findViewById<EmojiconTextView>(R.id.myQuesItemNoBtnText).text}\n"
                        }
                    }

                    // The suffix is always appended, so the shared text is never empty even when
                    // no prefix or choice was added.
                    shareText += holder.itemView.context.getString(R.string.share_text_suffix)

                    listener.onShareClick(shareText, question)
                }
            })
        // The listener decides the new like state. The button is forced to the returned value
        // rather than the state the button animated to.
        holder.itemView.findViewById<SparkButton>(R.id.myQuesItemLikeBtn)
            .setEventListener(object : SparkEventListener {
                override fun onEvent(button: ImageView, buttonState: Boolean) {
                    val likeResult = listener.onLikeQuestion(question)
                    isLikedByMe = !isLikedByMe && likeResult
                    holder.itemView.findViewById<SparkButton>(R.id.myQuesItemLikeBtn)
                        .setChecked(likeResult)
                    // The count is read again from question.likes, so it shows whatever the
                    // listener changed on that same object.
                    holder.itemView.findViewById<AutofitTextView>(R.id.myQuesItemLikeCount).text =
                        "${question.likes} ${holder.itemView.context.getString(R.string.liked_count)}"
                }

                override fun onEventAnimationEnd(button: ImageView?, buttonState: Boolean) {}

                override fun onEventAnimationStart(button: ImageView?, buttonState: Boolean) {}
            })
        holder.itemView.findViewById<TextView>(R.id.myQuesItemDismissBtn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    listener.onRemoveReport(question)
                }
            })
        holder.itemView.findViewById<TextView>(R.id.myQuesItemOpenBtn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    listener.onOpenQuestionClick(question)
                }
            })
        holder.itemView.findViewById<TextView>(R.id.myQuesItemDeleteBtn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    listener.onDeleteQuestion(question)
                }
            })
        holder.itemView.findViewById<TextView>(R.id.myQuesItemReportBtn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    listener.onReportClick(question)
                }
            })
        holder.itemView.findViewById<TextView>(R.id.myQuesItemEditBtn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    listener.onEditQuestionClick(question)
                }
            })
    }

    /**
     * This flag is read only during binding. Changing it does not redraw rows, so the new mode
     * shows on the next bind.
     */
    private var isReportsMode = false
    fun setReportMode(isReportsMode: Boolean) {
        this.isReportsMode = isReportsMode
    }

    private fun getRatingForQuestionId(id: String): Boolean? {
        return listener.getRatingForQuestionId(id)
    }

    private fun isUploadedByMe(id: String): Boolean {
        return listener.isUploadedByMe(id)
    }

    private fun isLikedByMe(id: String): Boolean {
        return listener.isLikedByMe(id)
    }

    /**
     * The host supplies per-user state and handles every action. The adapter keeps no user data of
     * its own.
     */
    interface MyQuestionListAdapterListener {
        /**
         * Returns null when the user has not voted on the question, and otherwise whether the vote
         * was for the yes option.
         */
        fun getRatingForQuestionId(id: String): Boolean?
        fun onLikeQuestion(question: Question): Boolean
        fun isLikedByMe(id: String): Boolean
        fun onReportClick(question: Question)
        fun onRemoveReport(question: Question)
        fun onDeleteQuestion(question: Question)
        fun onEditQuestionClick(question: Question)
        fun onOpenQuestionClick(question: Question)
        fun isUploadedByMe(id: String): Boolean
        fun onShareClick(extraText: String, question: Question)
        /**
         * Called by expandNextItem with the new expanded position, which can be -1.
         */
        fun smoothScrollToPosition(expandedQuestionPos: Int)
        fun amIaDeveloper(): Boolean
    }


    /**
     * Rows are matched by question id. They are redrawn when Question's equals reports a
     * difference.
     */
    class QuestionListDiffCallback : DiffUtil.ItemCallback<Question>() {
        override fun areItemsTheSame(oldItem: Question, newItem: Question): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Question, newItem: Question): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Holds the single expanded row position, where -1 means no row is expanded. It is not
     * adjusted when the list changes, so it is an index, not an id.
     */
    private var expandedQuestionPos = -1

    /**
     * Looks up all child views once when the holder is built. bind then only updates them.
     */
    class QuestionItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val expandableLayout: LinearLayout = view.findViewById(R.id.myQuesExpandableLayout)
        var title: TextView = view.findViewById<TextView>(R.id.myQuesItemTitle)
        var titleColorLayout: FrameLayout = view.findViewById<FrameLayout>(R.id.myQuesItemTitleColor)

        val yesCard: CardView = view.findViewById<CardView>(R.id.myQuesYesCard)
        var yesText: TextView = view.findViewById<TextView>(R.id.myQuesItemYesBtnText)
        var yesVotes: TextView = view.findViewById<TextView>(R.id.myQuesItemYesBtnVotesText)
        var yesProgress: ProgressView =
            view.findViewById<ProgressView>(R.id.myQuesFragYesProgressView)
        var yesImage: ImageView = view.findViewById<ImageView>(R.id.myQuesItemYesImage)
        var yesGradient: GradientView = view.findViewById<GradientView>(R.id.myQuesItemYesGradientView)

        val noCard: CardView = view.findViewById<CardView>(R.id.myQuesNoCard)
        var noText: TextView = view.findViewById<TextView>(R.id.myQuesItemNoBtnText)
        var noVotes: TextView = view.findViewById<TextView>(R.id.myQuesItemNoBtnVotesText)
        var noProgress: ProgressView =
            view.findViewById<ProgressView>(R.id.myQuesFragNoProgressView)
        var noImage: ImageView = view.findViewById<ImageView>(R.id.myQuesItemNoImage)
        var noGradient: GradientView = view.findViewById<GradientView>(R.id.myQuesItemNoGradientView)

        var resultPercent: TextView = view.findViewById<TextView>(R.id.myQuesItemResultPercent)
        var resultVotes: TextView = view.findViewById<TextView>(R.id.myQuesItemResultVotes)
        var likeBtn: SparkButton = view.findViewById<SparkButton>(R.id.myQuesItemLikeBtn)
        var likeCount: TextView = view.findViewById<TextView>(R.id.myQuesItemLikeCount)
        var reportBtn: TextView = view.findViewById<TextView>(R.id.myQuesItemReportBtn)
        var editBtn: TextView = view.findViewById<TextView>(R.id.myQuesItemEditBtn)
        var deleteBtn: TextView = view.findViewById<TextView>(R.id.myQuesItemDeleteBtn)
        var shareBtn: TextView = view.findViewById<TextView>(R.id.myQuesItemShareBtn)
        val dismissReport: TextView = view.findViewById<TextView>(R.id.myQuesItemDismissBtn)
        val openBtn: TextView = view.findViewById<TextView>(R.id.myQuesItemOpenBtn)
        val rating: TextView = view.findViewById(R.id.myQuesItemRating)


        /**
         * Runs on every bind, so the effect is applied again each time a holder is reused.
         */
        fun applyClickShrink() {
            editBtn.applyClickShrink()
            deleteBtn.applyClickShrink()
            dismissReport.applyClickShrink()
            shareBtn.applyClickShrink()
            openBtn.applyClickShrink()
        }

        /**
         * Fills in the whole card. The order is text and sizes, vote summary, action visibility,
         * progress bars, option colours, image or gradient backgrounds, and finally the expanded
         * layout. Every view state is set in both branches, because recycled holders keep old
         * values.
         */
        fun bind(
            question: Question,
            currentUserRatingForQuestionYes: Boolean?,
            isLikedByMe: Boolean,
            isExpanded: Boolean,
            isUploadedByMe: Boolean,
            isReportsMode: Boolean
        ) {

            applyClickShrink()

            // The two option texts share one call, so they are sized together; the title is sized
            // on its own.
            TextViewUtils.setTextViewSize(
                itemView.context,
                arrayListOf(yesText, noText),
                24f
            )

            TextViewUtils.setTextViewSize(
                itemView.context,
                arrayListOf(title),
                24f
            )

            title.text = question.title
            rating.text = "${itemView.context.getString(R.string.rating)} ${question.rep}"
            // A stored colour of 0 means unset, so the pink resource colour is used instead. The
            // option colours below follow the same rule.
            val titleColorCode = if (question.titleColor == 0) {
                ContextCompat.getColor(itemView.context, R.color.pinkish)
            } else question.titleColor


            val titleTextColor = if (question.titleTextColor == 0) {
                ContextCompat.getColor(itemView.context, R.color.black)
            } else question.titleTextColor

            // Both bars start transparent. The branches below then set highlight colours for the
            // image or gradient case.
            yesProgress.colorBackground = ContextCompat.getColor(itemView.context, R.color.transparent)
            yesProgress.highlightView.color = ContextCompat.getColor(itemView.context, R.color.transparent)
            noProgress.colorBackground = ContextCompat.getColor(itemView.context, R.color.transparent)
            noProgress.highlightView.color = ContextCompat.getColor(itemView.context, R.color.transparent)

            title.setTextColor(titleTextColor)
            // The title strip uses a lighter shade of the title colour, lightened by a factor of
            // 0.18.
            titleColorLayout.setBackgroundColor(
                ColorsUtil.lighten(
                    titleColorCode, 0.18
                )
            )

            yesText.text = question.yesText
            noText.text = question.noText

            yesVotes.text = "${question.yesVotes} ${itemView.context.getString(R.string.common_votes)}"
            noVotes.text = "${question.noVotes} ${itemView.context.getString(R.string.common_votes)}"

            likeBtn.setChecked(isLikedByMe)
            likeCount.text = "${question.likes} ${itemView.context.getString(R.string.liked_count)}"

            // This is the share of all votes that went to the user's own choice, or 0 when the
            // user has not voted or nobody has.
            val percentFromUser = computePercent(question, currentUserRatingForQuestionYes)

            // A share of 0 hides the line rather than showing "0%".
            if (percentFromUser > 0) {
                resultPercent.visibility = View.VISIBLE
                resultPercent.text =
                    "$percentFromUser${itemView.context.getString(R.string.percent_rated_like_you)}"
            } else {
                resultPercent.visibility = View.GONE
            }
            resultVotes.text =
                "${question.yesVotes + question.noVotes} ${itemView.context.getString(R.string.common_votes)}"

            // Owners, and developers through the ORed flag, can edit and delete but not report.
            // Everyone else can only report.
            if (isUploadedByMe) {
                reportBtn.visibility = View.GONE
                editBtn.visibility = View.VISIBLE
                deleteBtn.visibility = View.VISIBLE
            } else {
                reportBtn.visibility = View.VISIBLE
                editBtn.visibility = View.GONE
                deleteBtn.visibility = View.GONE
            }

            if (isReportsMode) {
                dismissReport.visibility = View.VISIBLE
            } else {
                dismissReport.visibility = View.GONE
            }

            //user voted yes to this question
            if (percentFromUser > 0 && currentUserRatingForQuestionYes != null && currentUserRatingForQuestionYes) {
                yesProgress.progress = percentFromUser.toFloat()
                yesProgress.progressAnimate()
            }
            // user voted no to this question
            else if (computeOtherTeamPercent(question, true) > 0 && currentUserRatingForQuestionYes != null && currentUserRatingForQuestionYes == false) {
                // After a no vote, the yes bar shows the yes share. For example, with 3 yes and 1
                // no votes, it is 75 while the no bar shows the user's 25.
                yesProgress.progress =
                    computeOtherTeamPercent(question, true).toFloat()
                yesProgress.progressAnimate()
            } else {
                yesProgress.progress = 0f
            }

            //user voted yes to this question
            if (computeOtherTeamPercent(question, false) > 0 && currentUserRatingForQuestionYes != null && currentUserRatingForQuestionYes) {
                // After a yes vote, the no bar shows the no share, so the two bars together cover
                // both options.
                noProgress.progress = computeOtherTeamPercent(question, false).toFloat()
                noProgress.progressAnimate()
            }
            // user voted no to this question
            else if (percentFromUser > 0 && currentUserRatingForQuestionYes != null && currentUserRatingForQuestionYes == false) {
                noProgress.progress = percentFromUser.toFloat()
                noProgress.progressAnimate()
            } else {
                noProgress.progress = 0f
            }

            var yesColorCode =
                if (question.yesColor == 0) ContextCompat.getColor(itemView.context, R.color.green) else question.yesColor
            // With no second colour, both gradient ends use the same base colour, giving a flat
            // fill.
            var yes2ColorCode =
                if (question.yes2Color == 0) yesColorCode else question.yes2Color

            val yesTextColor =
                if (question.yesTextColor == 0) ContextCompat.getColor(itemView.context, R.color.white) else question.yesTextColor


            var noColorCode =
                if (question.noColor == 0) ContextCompat.getColor(itemView.context, R.color.red) else question.noColor

            var no2ColorCode = if (question.no2Color == 0) noColorCode else question.no2Color
            val noTextColor =
                if (question.noTextColor == 0) ContextCompat.getColor(itemView.context, R.color.white) else question.noTextColor

            yesText.setTextColor(yesTextColor)
            noText.setTextColor(noTextColor)

            // An image URL switches the yes option to an image background and hides the gradient.
            // The bar highlight is then built from alpha variants of the yes colour.
            if (question.yesImage.isNotEmpty()) {
                yesImage.visibility = View.VISIBLE
                yesGradient.visibility = View.GONE
                yesProgress.highlightView.colorGradientEnd = ColorsUtil.addAlpha(yesColorCode, 0.8)
                yesProgress.highlightView.colorGradientStart =
                    ColorsUtil.addAlpha(yesColorCode, 0.4)
                yesProgress.highlightView.highlightColor = ColorsUtil.addAlpha(yesColorCode, 0.2)
                // Glide loads the image into yesImage. Failures only show a toast.
                Glide.with(itemView.context)
                    .load(question.yesImage)
                    .apply(
                        RequestOptions()
                            .centerInside()
                            .centerCrop()
                    )
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            Toasty(itemView.context).dangerToasty(
                                itemView.context,
                                itemView.context.getString(R.string.resource_load_fail_msg),
                                Toast.LENGTH_SHORT,
                                Gravity.BOTTOM
                            )
                            // Returning false lets Glide go on with its normal failure handling
                            // for the target.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide set the loaded drawable on yesImage
                            // itself.
                            return false
                        }

                    })
                    .into(yesImage)
            } else {
                // With no image, the background is a gradient from the yes colour to the second
                // yes colour, with the stored rotation giving its direction.
                val yesDirection = question.yesRotation
                yesProgress.highlightView.colorGradientEnd =
                    ColorsUtil.darken(yesColorCode, 0.4)
                yesProgress.highlightView.colorGradientStart =
                    ColorsUtil.lighten(yesColorCode, 0.8)
                yesProgress.highlightView.highlightColor =
                    ColorsUtil.lighten(yesColorCode, 0.6)
                yesProgress.colorBackground = ContextCompat.getColor(itemView.context, R.color.transparent)
                yesProgress.highlightView.color = ColorsUtil.addAlpha(yesColorCode, 0.6)
                yesGradient.start =
                    ColorsUtil.addAlpha(yesColorCode, 0.6)
                yesGradient.end =
                    ColorsUtil.addAlpha(yes2ColorCode, 0.9)
                yesGradient.visibility = View.VISIBLE
                yesImage.visibility = View.GONE
                // Rotation values outside 1 to 4 map to null, which leaves the gradient's current
                // direction unchanged.
                getGradientDirection(yesDirection)?.let { yesGradient.direction = it }
            }

            // This mirrors the yes option for the no side. One difference: the gradient branch
            // below darkens the highlight colour where the yes side lightens it.
            if (question.noImage.isNotEmpty()) {
                noImage.visibility = View.VISIBLE
                noGradient.visibility = View.GONE
                noProgress.highlightView.colorGradientEnd = ColorsUtil.addAlpha(noColorCode, 0.8)
                noProgress.highlightView.colorGradientStart =
                    ColorsUtil.addAlpha(noColorCode, 0.4)
                noProgress.highlightView.highlightColor = ColorsUtil.addAlpha(noColorCode, 0.6)

                Glide.with(itemView.context)
                    .load(question.noImage)
                    .apply(
                        RequestOptions()
                            .centerInside()
                            .centerCrop()
                    )
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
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
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                    })
                    .into(noImage)
            } else {
                val noDirection = question.noRotation
                noProgress.highlightView.colorGradientEnd =
                    ColorsUtil.darken(noColorCode, 0.4)
                noProgress.highlightView.colorGradientStart =
                    ColorsUtil.lighten(noColorCode, 0.8)
                noProgress.highlightView.highlightColor =
                    ColorsUtil.darken(noColorCode, 0.2)
                noProgress.colorBackground = ContextCompat.getColor(itemView.context, R.color.transparent)
                noProgress.highlightView.color = ColorsUtil.addAlpha(noColorCode, 0.6)
                noImage.visibility = View.GONE
                noGradient.visibility = View.VISIBLE
                noGradient.start =
                    ColorsUtil.addAlpha(noColorCode, 0.6)
                noGradient.end =
                    ColorsUtil.addAlpha(no2ColorCode, 0.9)
                getGradientDirection(noDirection)?.let { noGradient.direction = it }
            }

            // Expanding sizes each option card from its vote share of the screen width, with a
            // floor of 450 pixels. For example, on a 1080 pixel screen with 75% and 25% shares,
            // the widths are 810 and max(270, 450) = 450.
            if (isExpanded) {
                expandableLayout.visibility = View.VISIBLE
                val yesCardlayoutParams = yesCard.layoutParams
                val noCardLayoutParams = noCard.layoutParams
                // The user's own choice always uses percentFromUser. The other card uses the share
                // for the option the user did not pick.
                if (currentUserRatingForQuestionYes != null) {
                    if (currentUserRatingForQuestionYes) {
                        yesCardlayoutParams.width = max(
                            ((percentFromUser.toFloat() / 100) * getScreenWidth()).toInt(), 450
                        )
                        noCardLayoutParams.width = (max(
                            (((computeOtherTeamPercent(question, false).toFloat()) / 100) * getScreenWidth()).toInt(),
                            450
                        ))
                    } else {
                        noCardLayoutParams.width = max(
                            ((percentFromUser.toFloat() / 100) * getScreenWidth()).toInt(), 450
                        )
                        yesCardlayoutParams.width = (max(
                            (((computeOtherTeamPercent(question, true).toFloat()) / 100) * getScreenWidth()).toInt(),
                            450
                        ))
                    }
                } else {
                    // With no vote, percentFromUser is 0, so both cards get the 450 pixel minimum.
                    yesCardlayoutParams.width = max(
                        ((percentFromUser.toFloat() / 100) * getScreenWidth()).toInt(), 450
                    )
                    noCardLayoutParams.width = max(
                        ((percentFromUser.toFloat() / 100) * getScreenWidth()).toInt(), 450
                    )
                }
                // Layout params are assigned back so the width change takes effect.
                yesCard.layoutParams = yesCardlayoutParams
                noCard.layoutParams = noCardLayoutParams
                // Each bar's maximum is set to its current progress.
                yesProgress.max = yesProgress.progress
                noProgress.max = noProgress.progress

                yesProgress.animate()
                noProgress.animate()

            } else {
                expandableLayout.visibility = View.GONE
            }
        }

        /**
         * @return screen width in pixels
         */
        private fun getScreenWidth(): Int {
            // The width covers the whole display, not the RecyclerView, so card widths are
            // relative to the device screen.
            val displayMetrics = itemView.context.resources.displayMetrics
            return displayMetrics.widthPixels
        }

        /**
         * Maps the stored rotation code to a direction: 1 is left to right, 2 right to left, 3 top
         * to bottom and 4 bottom to top. Any other value gives null.
         */
        fun Int.toGradientDirection(): GradientView.GradientDirection? {
            return when (this) {
                1 -> {
                    GradientView.GradientDirection.LEFT_TO_RIGHT
                }
                2 -> {
                    GradientView.GradientDirection.RIGHT_TO_LEFT
                }
                3 -> {
                    GradientView.GradientDirection.TOP_TO_BOTTOM
                }
                4 -> {
                    GradientView.GradientDirection.BOTTOM_TO_TOP
                }
                else -> {
                    null
                }
            }
        }

        private fun getGradientDirection(directionFlag: Int): GradientView.GradientDirection? {
            return directionFlag.toGradientDirection()
        }

        /**
         * Returns the share, in whole percent, of votes for the given option, rounded up. For
         * example, 1 of 3 votes gives ceil(33.3) = 34. A null choice gives 0.
         */
        private fun computePercent(question: Question, isCurrentUserRatingForQuestionYes: Boolean?): Int {
            if (isCurrentUserRatingForQuestionYes == null) {
                return 0
            }
            // With no votes, the division is 0/0 and gives NaN, which the check below turns into
            // 0.
            val percent = Math.ceil(
                (if (isCurrentUserRatingForQuestionYes) question.yesVotes else question.noVotes).toDouble() /
                        (question.noVotes + question.yesVotes) * 100
            )
            if (!percent.isNaN()) {
                return percent.roundToInt()
            }
            return 0
        }

        /**
         * The calculation is the same as in computePercent. Callers pass the option they want the
         * share of, where true means the yes votes.
         */
        private fun computeOtherTeamPercent(
            question: Question, isCurrentUserRatingForQuestionYes:
            Boolean?
        ): Int {
            if (isCurrentUserRatingForQuestionYes == null) {
                return 0
            }
            val otherTeamPercentFromCurrentUSer = Math.ceil(
                (if (isCurrentUserRatingForQuestionYes) question.yesVotes else question.noVotes).toDouble() /
                        (question.noVotes + question.yesVotes) *
                        100
            )
            if (!otherTeamPercentFromCurrentUSer.isNaN()) {
                return otherTeamPercentFromCurrentUSer.roundToInt()
            }
            return 0
        }
    }

    /**
     * Moves the expansion to the next row, or collapses all rows when the last row was expanded.
     * For example, with 5 items, position 4 becomes -1 and position -1 becomes 0.
     */
    fun expandNextItem() {
        // The previously expanded row is redrawn before the position changes, so it collapses.
        notifyItemChanged(expandedQuestionPos)
        if (expandedQuestionPos + 1 < itemCount) {
            expandedQuestionPos++
        } else {
            expandedQuestionPos = -1
        }
        notifyItemChanged(expandedQuestionPos)
        // The listener is asked to scroll to the new position, which is -1 when everything has
        // collapsed.
        listener.smoothScrollToPosition(expandedQuestionPos)
    }

    /**
     * Sets the expanded row directly and redraws every row, because the previous expanded position
     * is not tracked here.
     */
    fun setExpandedQuestionPos(pos: Int) {
        expandedQuestionPos = pos
        notifyDataSetChanged()
    }
}
