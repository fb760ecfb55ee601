/*
 * Binds a list of questions to a RecyclerView and can add one extra item at the end that holds
 * menu and navigation buttons. ListAdapter diffs each new list with QuestionListDiffCallback,
 * while getItemCount and getItemViewType add the extra item once showAddQuestionItem has switched
 * it on. Question rows are drawn by QuestionItemViewHolder.bind, which picks colours, images or
 * gradients and, for expanded rows, vote counts and percentages. Every per-user fact and every
 * click goes through QuestionListAdapterListener. A yes or no tap stores that row in
 * expandedQuestionId and rebinds all rows, so activated vote buttons stay only on that row.
 */
package com.zallerex.android.wouldyourather.features.main

import android.Manifest
import android.annotation.SuppressLint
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

import com.brouding.doubletaplikeview.DoubleTapLikeView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.hardik.clickshrinkeffect.applyClickShrink
import com.mikhaellopez.gradientview.GradientView
import com.prathameshmore.toastylibrary.Toasty
import com.skydoves.progressview.ProgressView
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import com.zallerex.android.wouldyourather.common.ui.ColorsUtil
import com.zallerex.android.wouldyourather.common.ui.TextViewUtils
import com.zallerex.android.wouldyourather.models.Question
import com.varunest.sparkbutton.SparkButton
import com.varunest.sparkbutton.SparkEventListener

import kotlinx.android.synthetic.main.add_question_layout_item.view.*
import kotlinx.android.synthetic.main.question_list_item.view.*

import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * View type of an ordinary question row; onCreateViewHolder treats every other value as the extra
 * add-question item.
 */
const val QUESTION_VIEW_TYPE = 1

/**
 * View type that getItemViewType returns for the final position while the extra item is shown.
 */
const val ADD_QUESTION_VIEW_TYPE = 2

/**
 * The listener answers every per-user query and handles each click; the diff callback lets
 * submitted lists update row by row, matched by question id.
 */
class QuestionListAdapter(private val listener: QuestionListAdapterListener) : ListAdapter<Question, RecyclerView.ViewHolder>(QuestionListDiffCallback()) {
    /**
     * Id of the row whose yes or no button was last tapped; only one row at a time is expanded
     * through it, and other rows expand only when isRatedAlready is true.
     */
    private var expandedQuestionId = ""
    /**
     * Whether the extra add-question item is appended; it changes only through
     * showAddQuestionItem.
     */
    private var isAddQuestion = false
    /**
     * Like state shared by all rows: onBindViewHolder and clickLike overwrite it for whichever row
     * they handle, so it holds only the most recent row's state.
     */
    private var isLike: Boolean? = null
    /**
     * Text and link for the extra item's menu title; both stay null until setMenuTitle is called.
     */
    private var menuTitle: String? = null
    private var menuAction: String? = null

    /**
     * This helper and the four below forward straight to the listener and cache nothing, so each
     * bind asks again and gets the listener's current answer.
     */
    private fun amIaDeveloper(): Boolean{
        return listener.amIaDeveloper()
    }

    private fun getRatingForQuestionId(id: String): Boolean? {
        return listener.getRatingForQuestionId(id)
    }

    private fun isLikedByMe(id: String): Boolean {
        return listener.isLikedByMe(id)
    }

    private fun isRatedAlready(id: String): Boolean {
        return listener.isRatedAlready(id)
    }

    private fun isUploadedByMe(id: String): Boolean {
        return listener.isUploadedByMe(id)
    }

    /**
     * With the extra item on, a list of 5 questions reports 6 items and position 5 is the extra
     * item; an empty list reports 0, so the extra item is not shown without questions.
     */
    override fun getItemCount(): Int {
        return if (isAddQuestion) {
            if (super.getItemCount() > 0) {
                super.getItemCount() + 1
            } else {
                0
            }
        } else {
            super.getItemCount()
        }
    }

    /**
     * Only the final position becomes the extra item, and only while it is on; with 6 items,
     * positions 0 to 4 are questions and 5 is the extra item.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isAddQuestion) {
            if (position < itemCount - 1) {
                QUESTION_VIEW_TYPE
            } else {
                ADD_QUESTION_VIEW_TYPE
            }
        } else {
            QUESTION_VIEW_TYPE
        }
    }

    /**
     * Notifies only when the flag actually changes, so repeated calls with the same value trigger
     * no full rebind.
     */
    fun showAddQuestionItem(isShowing: Boolean) {
        if (isAddQuestion != isShowing) {
            isAddQuestion = isShowing
            notifyDataSetChanged()
        }
    }

    /**
     * Rebinds every row because the menu title and action are read only while binding the extra
     * item.
     */
    fun setMenuTitle(title: String, action: String) {
        this.menuTitle = title
        this.menuAction = action
        notifyDataSetChanged()
    }

    /**
     * Inflates the add-question layout for any view type other than QUESTION_VIEW_TYPE and a
     * question row otherwise; the holder class chosen here must match the casts in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View
        val viewHolder: RecyclerView.ViewHolder
        if (viewType != QUESTION_VIEW_TYPE) {
            v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.add_question_layout_item, parent, false)
            viewHolder = AddQuestionItemViewHolder(v)
        } else {
            v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.question_list_item, parent, false)
            viewHolder = QuestionItemViewHolder(v)
        }
        return viewHolder
    }


    /**
     * Fills a holder that may last have shown another position, so every click listener is
     * attached again on each bind and captures the current question.
     */
    @SuppressLint("DefaultLocale")
    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ADD_QUESTION_VIEW_TYPE -> {
                // The extra item's buttons only forward to listener callbacks and read no question
                // data.
                vh.itemView.add_question_layout.setOnClickListener { listener.onAddQuestionClick() }
                (vh as AddQuestionItemViewHolder).applyClickShrink()
                vh.itemView.questionListItemShowLikesBtn.setOnClickListener {
                    listener.onShowLikedQuestionsClick()
                }
                vh.itemView.questionListItemShowMyQuestionsBtn.setOnClickListener {
                    listener.onShowMyQuestionsClick()
                }

                // The developer shortcuts are attached only when the listener reports a developer:
                // a long press opens reported questions and a tap opens all questions.
                if(amIaDeveloper()) {
                    vh.itemView.doubleTapVideo.setOnLongClickListener {
                        listener.openReportedQuestionsPage()
                        true
                    }

                    vh.itemView.doubleTapVideo.setOnClickListener {
                        listener.openAllQuestionsPage()
                    }
                }

                // Draws 0 or 1 on every bind, so roughly half the binds show the double-tap gif
                // with the first hint text and the rest show the pull-to-refresh gif with the
                // second; the choice can differ each time the item is rebound.
                val isShowGif : Int = (0..1).random()

                if(isShowGif != 0) {
                    Glide.with(vh.itemView.context)
                            .asGif()
                            .load(R.raw.double_tap)
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                            .into(vh.itemView.doubleTapVideo)
                    vh.itemView.add_question_layout_DidYouKnowText.text = vh.itemView.context.getString(R.string.did_you_know_text)
                } else {
                    Glide.with(vh.itemView.context)
                            .asGif()
                            .load(R.raw.pull_to_refresh)
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                            .into(vh.itemView.doubleTapVideo)
                    vh.itemView.add_question_layout_DidYouKnowText.text = vh.itemView.context.getString(R.string.did_you_know_text2)
                }

                // A null or blank title leaves the title view and its listener untouched; the
                // click reads menuAction when tapped, so a later setMenuTitle changes the link
                // without a new listener.
                if (!menuTitle.isNullOrBlank()) {
                    vh.itemView.menuTitleText.text = menuTitle
                    vh.itemView.menuTitleText.setOnClickListener {
                        menuAction?.let {
                            listener.openLink(it)
                        }
                    }
                }

            }
            else -> {
                // Shadows the holder parameter with its QuestionItemViewHolder cast so the named
                // view fields can be used below.
                val vh = vh as QuestionItemViewHolder
                val question = getItem(position) // get a list item once so that we can reference it later
                // A null rating is treated below and in bind as a vote not yet counted in the
                // question's totals; true and false give the stored side.
                val isRatedYes = getRatingForQuestionId(question.id)
                isLike = isLikedByMe(question.id)
                // A row is expanded when it is the one last voted on here or when the listener
                // reports it as rated already.
                val isExpanded = expandedQuestionId == question.id || isRatedAlready(question.id)
                // Developers get the owner's view of every question, with edit shown and report
                // hidden.
                val myQuestion = isUploadedByMe(question.id) || amIaDeveloper()
                // Because notifyDataSetChanged rebinds all rows after a vote, this reset clears
                // the buttons on every row except the voted one.
                if (expandedQuestionId != question.id) { // a vote's activated button belongs to the question voted on, not to the next one a recycled row shows
                    vh.yesBtn.isActivated = false
                    vh.noBtn.isActivated = false
                }
                // isLike was set from a non-null Boolean just above, so the !! cannot throw here.
                vh.bind(question, isExpanded, myQuestion, isRatedYes, isLike!!)
                // Uploader links open through the listener, which receives the URL stored with the
                // question for that side.
                vh.itemView.questionListItemYesBtnUploaderLayout.setOnClickListener {
                    listener.openLink(question.yesImageUploaderLink)
                }

                // Both image-credit links pass the same fixed URL to the listener.
                vh.itemView.unsplashLink1.setOnClickListener {
                    listener.openLink("https://unsplash.com")
                }

                vh.itemView.unsplashLink2.setOnClickListener {
                    listener.openLink("https://unsplash.com")
                }

                vh.itemView.questionListItemNoBtnUploaderLayout.setOnClickListener {
                    listener.openLink(question.noImageUploaderLink)
                }

                // handle the yes button click
                vh.itemView.questionListItemYesBtn.setOnClickListener {
                    // The yes button is activated only when the listener accepts the vote, but the
                    // row is expanded either way; the full rebind then lets bind read the new
                    // activation while every other row has its buttons reset.
                    if (listener.onYesClick(question)) {
                        vh.itemView.questionListItemYesBtn.isActivated = true
                        vh.itemView.questionListItemNoBtn.isActivated = false
                    }
                    expandedQuestionId = question.id
                    notifyDataSetChanged()
                }
                // handle the no button click
                vh.itemView.questionListItemNoBtn.setOnClickListener {
                    // Mirrors the yes click with the sides swapped.
                    if (listener.onNoClick(question)) {
                        vh.itemView.questionListItemYesBtn.isActivated = false
                        vh.itemView.questionListItemNoBtn.isActivated = true
                    }
                    expandedQuestionId = question.id
                    notifyDataSetChanged()
                }
                // handle the edit button click
                vh.itemView.questionListItemEditBtn.setOnClickListener {
                    // Edit and report only pass the question on; the adapter changes no state for
                    // them.
                    listener.onEditQuestionClick(question)
                }
                // handle the report button click
                vh.itemView.questionListItemReportBtn.setOnClickListener {
                    listener.onReportClick(question)
                }
                // A double tap toggles the like just as the counter and spark button do, while a
                // single tap passes the question to the listener.
                vh.itemView.doubleTapField.setOnTapListener(object : DoubleTapLikeView.OnTapListener {
                    override fun onDoubleTap(view: View) {
                        clickLike(question, vh.itemView)
                    }

                    override fun onTap() {
                        listener.onTouchScreen(question)
                    }
                })

                vh.itemView.questionListItemLikeCount.applyClickShrink()
                vh.itemView.questionListItemLikeCount.setOnClickListener {
                    clickLike(question, vh.itemView)
                }

                // onEvent runs clickLike, which then sets isChecked from its own computed like
                // state; the animation callbacks do nothing.
                vh.itemView.spark_button.setEventListener(object : SparkEventListener {
                    override fun onEvent(button: ImageView, buttonState: Boolean) {
                        clickLike(question, vh.itemView)
                    }

                    override fun onEventAnimationEnd(button: ImageView, buttonState: Boolean) {
                    }

                    override fun onEventAnimationStart(button: ImageView, buttonState: Boolean) {
                    }
                })

                // handle the share button click
                vh.itemView.questionListItemShareBtn.setOnClickListener {
                    // Builds the share text from up to three parts. Example with yes text "A", no
                    // text "B", no storage permission and a yes vote: "A or B?" + " " + share_text
                    // + " A\n" + share_text_suffix. With the permission the question part is left
                    // out, and with no known vote the middle part is skipped.
                    var textToShare = ""
                    // without read storage permission, the question itself is shared as text
                    if (ContextCompat.checkSelfPermission(vh.itemView.context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        textToShare = vh.itemView.questionListItemYesBtnText.text.toString() + " " + vh.itemView.context.getString(R.string.common_or) + " "
                        textToShare += vh.itemView.questionListItemNoBtnText.text.toString() + "?"
                    }
                    // A button activated in this session wins over the stored rating, the same
                    // order bind uses for voteChoice.
                    val isVotedYes = when {
                        vh.itemView.questionListItemYesBtn.isActivated -> true
                        vh.itemView.questionListItemNoBtn.isActivated -> false
                        else -> isRatedYes
                    }
                    // The vote is read from the option texts on screen, so the shared answer
                    // matches what the row shows.
                    isVotedYes?.let {
                        textToShare += when {
                            it -> " " + vh.itemView.context.getString(R.string.share_text) + " " + vh.itemView.questionListItemYesBtnText.text.toString() + "\n"
                            else -> " " + vh.itemView.context.getString(R.string.share_text) + " " + vh.itemView.questionListItemNoBtnText.text.toString() + "\n"
                        }
                    }
                    textToShare += vh.itemView.context.getString(R.string.share_text_suffix)

                    // The listener gets the assembled text together with the question.
                    listener.onShareClick(textToShare, question)

                }

            }
        }

    }

    /**
     * Toggles the like for one row and updates that row's views directly, without a rebind. A
     * liked row becomes unliked whatever the listener returns; an unliked row becomes liked only
     * when onLikeQuestion returns true and otherwise stays unliked.
     */
    fun clickLike(question: Question, itemView: View) {
        isLike = isLikedByMe(question.id) // this row's state: the field holds the last bound row's
        val likeResult = listener.onLikeQuestion(question)
        isLike = when {
            isLike!! -> false
            likeResult -> true
            else -> {
                isLike!!
            }
        }
        // The count is read from question.likes after the listener call, so it reflects any change
        // the listener made to that object.
        itemView.spark_button.isChecked = isLike!!
        itemView.questionListItemLikeCount.text = question.likes.toString() + " " + itemView.context.getString(R.string.liked_count)
    }

    /**
     * Callbacks for the list items.
     */
    interface QuestionListAdapterListener {
        /**
         * Each query below is asked again on every bind, and each handler is called from click
         * listeners attached in onBindViewHolder.
         */
        fun amIaDeveloper(): Boolean
        /**
         * Null is treated as no counted vote by this user; true means yes and false means no.
         */
        fun getRatingForQuestionId(id: String): Boolean?
        fun isLikedByMe(id: String): Boolean
        fun isRatedAlready(questionId: String): Boolean
        fun isUploadedByMe(questionId: String): Boolean
        fun onAddQuestionClick()
        fun onEditQuestionClick(question: Question)
        /**
         * Returns whether the like was applied; clickLike uses this only when the question was not
         * liked before.
         */
        fun onLikeQuestion(question: Question): Boolean
        /**
         * Returns whether the no vote was accepted; only then is the no button activated.
         */
        fun onNoClick(question: Question): Boolean
        fun onReportClick(question: Question)
        fun onShareClick(extraText: String, question: Question)
        fun onShowLikedQuestionsClick()
        fun onShowMyQuestionsClick()
        fun onTouchScreen(question: Question)
        /**
         * Returns whether the yes vote was accepted; only then is the yes button activated.
         */
        fun onYesClick(question: Question): Boolean
        fun openAllQuestionsPage()
        /**
         * Receives both the menu action and the uploader or credit URLs.
         */
        fun openLink(menuAction: String)
        fun openReportedQuestionsPage()
    }

    /**
     * Compares questions by id and by content.
     */
    class QuestionListDiffCallback : DiffUtil.ItemCallback<Question>() {
        /**
         * Rows are matched by id, so an edited question keeps its row, and Question's equals then
         * decides whether that row is rebound.
         */
        override fun areItemsTheSame(oldItem: Question, newItem: Question): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Question, newItem: Question): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Shows a single question with its two options.
     */
    class QuestionItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Every view is looked up once, when the holder is created, so bind only reads these
         * fields.
         */
        var title: TextView = view.questionListItemTitle
        var titleColorLayout: FrameLayout = view.questionListItemTitleColor
        var or: FrameLayout = view.questionListItemOr
        var orText: TextView = view.questionListItemOrText
        var likeBtn: SparkButton = view.spark_button
        var likeCounter: TextView = view.questionListItemLikeCount
        var reportBtn: TextView = view.questionListItemReportBtn
        var yesBtn: LinearLayout = view.questionListItemYesBtn
        var yesText: TextView = view.questionListItemYesBtnText
        var yesVotes: TextView = view.questionListItemYesBtnVotesText
        var yesProgress: ProgressView = view.myQuesFragYesProgressView
        var yesGradient: GradientView = view.gradientView
        var yesImage: ImageView = view.addFragYesImage
        var yesCard: CardView = view.addFragYesCardView
        var yesUploaderText: TextView = view.questionListItemYesBtnUploaderText
        var yesUploaderLayout: LinearLayout = view.questionListItemYesBtnUploaderLayout
        var noBtn: LinearLayout = view.questionListItemNoBtn
        var noText: TextView = view.questionListItemNoBtnText
        var noVotes: TextView = view.questionListItemNoBtnVotesText
        var noProgress: ProgressView = view.noProgressView
        var noGradient: GradientView = view.noGradientView
        var noImage: ImageView = view.addFragNoImage
        var noCard: CardView = view.addFragNoCardView
        var noUploaderText: TextView = view.questionListItemNoBtnUploaderText
        var noUploaderLayout: LinearLayout = view.questionListItemNoBtnUploaderLayout
        var resultPercent: TextView = view.questionListItemResultPercent
        var resultVotes: TextView = view.questionListItemResultVotes
        var editBtn: TextView = view.questionListItemEditBtn
        var shareBtn: TextView = view.questionListItemShareBtn
        var doubleTapToLove: DoubleTapLikeView = view.doubleTapField
        /**
         * bind sets this to 1 or 0 before the percentages are computed; both percent helpers add
         * it to the total.
         */
        private var ownVote = 1 // the user's vote, when the question's counts don't hold it yet
        /**
         * Binds the question data to the views of this item.
         */
        @SuppressLint("DefaultLocale")
        fun bind(question: Question, isExpanded: Boolean, isUploadedByMe: Boolean,
                 isRatedYes: Boolean?, isLikedByMe: Boolean) {
            // Click-shrink effects and text sizes are applied on every bind: 21 for both options
            // and 18 for the title.
            ClickShrinkHelper.applyClickShrink(editBtn, reportBtn, shareBtn, yesBtn, noBtn)
            TextViewUtils.setTextViewSize(itemView.context, arrayListOf(yesText, noText), 21f)
            TextViewUtils.setTextViewSize(itemView.context, arrayListOf(title), 18f)
            // Owners and developers see edit instead of report, and everyone else sees report.
            when (isUploadedByMe) {
                true -> {
                    editBtn.visibility = View.VISIBLE
                    reportBtn.visibility = View.GONE
                }
                else -> {
                    editBtn.visibility = View.GONE
                    reportBtn.visibility = View.VISIBLE
                }
            }
            // Blank texts leave the previous text in place; the title is set again in both
            // branches at the end of bind.
            if (question.title.isNotBlank()) {
                title.text = question.title
            }
            if (question.yesText.isNotBlank()) {
                yesText.text = question.yesText
            }
            if (question.noText.isNotBlank()) {
                noText.text = question.noText
            }

            // A colour value of 0 means none was chosen, and each such field falls back to a
            // resource colour: black title text, pinkish title strip, green yes, dark red no and
            // white option text.
            if (question.titleTextColor != 0) {
                title.setTextColor(question.titleTextColor)
                orText.setTextColor(question.titleTextColor)
            } else {
                title.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
                orText.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
            }

            // set the like button and count
            likeBtn.isChecked = isLikedByMe
            when (isLikedByMe) {
                // A liked row shows at least 1; for example, 0 likes while liked shows 1.
                true -> likeCounter.text = Math.max(1, question.likes).toString() + " " + itemView.context.getString(R.string.liked_count)
                false -> likeCounter.text = question.likes.toString() + " " + itemView.context.getString(R.string.liked_count)
            }

            // determine the last-rated info from the model if any, else use the local memory as
            // local choice takes priority to the saved choices
            val voteChoice = when {
                yesBtn.isActivated -> true
                noBtn.isActivated -> false
                else -> isRatedYes
            }

            // update the votes count
            voteChoice?.let {
                // The user's vote is added to the chosen side only when it is not stored yet
                // (isRatedYes null). Example: yesVotes 4, noVotes 2, yes tapped and not stored
                // gives 5 and 2; once stored, it gives 4 and 2. With no known choice the vote
                // texts are left unchanged.
                when {
                    it and (isRatedYes == null) -> {
                        yesVotes.text = Math.max(1, question.yesVotes + 1).toString() + " " + itemView.context.getString(R.string.common_votes)
                        noVotes.text = question.noVotes.toString() + " " + itemView.context.getString(R.string.common_votes)
                    }
                    !it and (isRatedYes == null) -> {
                        yesVotes.text = question.yesVotes.toString() + " " + itemView.context.getString(R.string.common_votes)
                        noVotes.text = Math.max(1, question.noVotes + 1).toString() + " " + itemView.context.getString(R.string.common_votes)
                    }
                    else -> {
                        yesVotes.text = question.yesVotes.toString() + " " + itemView.context.getString(R.string.common_votes)
                        noVotes.text = question.noVotes.toString() + " " + itemView.context.getString(R.string.common_votes)
                    }
                }
            }

            val titleColor = when {
                (question.titleColor != 0) -> question.titleColor
                else -> ContextCompat.getColor(itemView.context, R.color.pinkish)
            }

            // One title colour paints both the title strip and the "or" badge.
            titleColorLayout.setBackgroundColor(titleColor)
            or.setBackgroundColor(titleColor)

            val yesColor = when {
                question.yesColor != 0 -> question.yesColor
                else -> ContextCompat.getColor(itemView.context, R.color.green)
            }
            // A second colour of 0 repeats the first one, so the gradient is flat.
            val yes2Color =
                    when {
                        question.yes2Color != 0 -> question.yes2Color
                        else -> yesColor
                    }
            val yesTextColor =
                    when {
                        question.yesTextColor != 0 -> question.yesTextColor
                        else -> ContextCompat.getColor(itemView.context, R.color.white)
                    }
            yesText.setTextColor(yesTextColor)

            // Both progress bars start out transparent here, and each gradient branch below then
            // sets its own bar colour.
            yesProgress.colorBackground = ContextCompat.getColor(itemView.context, R.color.transparent)
            yesProgress.highlightView.color = ContextCompat.getColor(itemView.context, R.color.transparent)
            noProgress.colorBackground = ContextCompat.getColor(itemView.context, R.color.transparent)
            noProgress.highlightView.color = ContextCompat.getColor(itemView.context, R.color.transparent)

            // With an image URL the card turns grey and the image replaces the gradient; the
            // gradient colours are still set while the gradient view stays hidden. Without an
            // image the gradient shows and the uploader credit is hidden.
            if (question.yesImage.isNotEmpty()) {
                yesCard.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.grey_40))
                yesImage.visibility = View.VISIBLE
                yesGradient.visibility = View.GONE
                // The uploader credit shows only when a name is present, and it is underlined like
                // a link.
                if (question.yesImageUploader.isNotEmpty()) {
                    yesUploaderLayout.visibility = View.VISIBLE
                    yesUploaderText.text = question.yesImageUploader
                    TextViewUtils.underlineText(yesUploaderText)
                } else {
                    yesUploaderLayout.visibility = View.GONE
                }

                // Set highlight color
                yesProgress.highlightView.colorGradientEnd = ColorsUtil.addAlpha(yesColor, 0.8)
                yesProgress.highlightView.colorGradientStart = ColorsUtil.addAlpha(yesColor, 0.4)
                yesProgress.highlightView.highlightColor = ColorsUtil.addAlpha(yesColor, 0.2)

                yesGradient.setStart(ColorsUtil.addAlpha(yesColor,0.6))
                yesGradient.setEnd(ColorsUtil.addAlpha(yes2Color,0.9))

                // A load failure shows a short error toast; both callbacks return false, so Glide
                // still completes or clears the target itself.
                Glide.with(itemView.context)
                        .load(question.yesImage)
                        .apply(RequestOptions().fitCenter().centerCrop())
                        .listener(object : RequestListener<Drawable> {
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                return false
                            }

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                Toasty(itemView.context).dangerToasty(itemView.context, itemView.context.getString(R.string.resource_load_fail_msg), Toast.LENGTH_SHORT, Gravity.BOTTOM)
                                return false
                            }
                        })
                        .into(yesImage)
            } else {
                yesCard.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))

                // yesRotation values 1 to 4 choose a gradient direction, and any other value keeps
                // the GradientView's current direction.
                val yesDirection = question.yesRotation
                // Set highlight color
                yesProgress.highlightView.colorGradientEnd = ColorsUtil.darken(yesColor, 0.4)
                yesProgress.highlightView.colorGradientStart = ColorsUtil.lighten(yesColor, 0.8)
                yesProgress.highlightView.highlightColor = ColorsUtil.lighten(yesColor, 0.6)

                yesProgress.colorBackground = ContextCompat.getColor(itemView.context, R.color.transparent)
                yesProgress.highlightView.color = ColorsUtil.addAlpha(yesColor, 0.6)

                yesGradient.setStart(yesColor)
                yesGradient.setEnd(yes2Color)
                yesGradient.visibility = View.VISIBLE
                yesImage.visibility = View.GONE
                yesUploaderLayout.visibility = View.GONE
                getGradientDirection(yesDirection)?.let { yesGradient.setDirection(it) }
            }

            val noColor = when {
                question.noColor != 0 -> question.noColor
                else -> ContextCompat.getColor(itemView.context, R.color.dark_red)
            }
            val no2Color =
                    when {
                        question.no2Color != 0 -> question.no2Color
                        else -> noColor
                    }

            val noTextColor =
                    when {
                        question.noTextColor != 0 -> question.noTextColor
                        else -> ContextCompat.getColor(itemView.context, R.color.white)
                    }
            noText.setTextColor(noTextColor)

            // The no side repeats the yes side's steps with its own fallback colour and its own
            // highlight alphas.
            if (question.noImage.isNotEmpty()) {
                noCard.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.grey_40))
                noImage.visibility = View.VISIBLE
                noGradient.visibility = View.GONE

                if (question.noImageUploader.isNotEmpty()) {
                    noUploaderLayout.visibility = View.VISIBLE
                    noUploaderText.text = question.noImageUploader
                    TextViewUtils.underlineText(noUploaderText)
                } else {
                    noUploaderLayout.visibility = View.GONE
                }

                // Set highlight color
                noProgress.highlightView.colorGradientEnd = ColorsUtil.addAlpha(noColor, 0.8)
                noProgress.highlightView.colorGradientStart = ColorsUtil.addAlpha(noColor, 0.4)
                noProgress.highlightView.highlightColor = ColorsUtil.addAlpha(noColor, 0.6)

                noGradient.setStart(ColorsUtil.addAlpha(noColor, 0.6))
                noGradient.setEnd(ColorsUtil.addAlpha(no2Color, 0.9))

                Glide.with(itemView.context)
                        .load(question.noImage)
                        .apply(RequestOptions().centerInside().centerCrop())
                        .listener(object : RequestListener<Drawable> {
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                return false
                            }

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                Toasty(itemView.context).dangerToasty(itemView.context, itemView.context.getString(R.string.resource_load_fail_msg), Toast.LENGTH_SHORT, Gravity.BOTTOM)
                                return false
                            }
                        })
                        .into(noImage)
            } else {
                noCard.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
                val noDirection = question.noRotation
                // Set highlight color
                noProgress.highlightView.colorGradientEnd = ColorsUtil.darken(noColor, 0.4)
                noProgress.highlightView.colorGradientStart = ColorsUtil.lighten(noColor, 0.8)
                noProgress.highlightView.highlightColor = ColorsUtil.darken(noColor, 0.2)

                noProgress.colorBackground = ContextCompat.getColor(itemView.context, R.color.transparent)
                noProgress.highlightView.color = ColorsUtil.addAlpha(noColor, 0.6)

                noImage.visibility = View.GONE
                noGradient.visibility = View.VISIBLE
                noUploaderLayout.visibility = View.GONE
                noGradient.setStart(noColor)
                noGradient.setEnd(no2Color)
                getGradientDirection(noDirection)?.let { noGradient.setDirection(it) }
            }

            when {
                // Expanded rows show vote counts, percentages and the double-tap like area;
                // collapsed rows hide these and zero both bars.
                isExpanded -> {
                    // Set the title
                    title.text = "${itemView.context.getString(R.string.common_results)}${question.title} "

                    // views for notifying the user that this question was READ and RATED already
                    yesVotes.visibility = View.VISIBLE
                    noVotes.visibility = View.VISIBLE
                    doubleTapToLove.visibility = View.VISIBLE

                    noUploaderLayout.visibility = View.GONE
                    yesUploaderLayout.visibility = View.GONE

                    // set the related percent widgets visible
                    resultPercent.visibility = View.VISIBLE
                    resultVotes.visibility = View.VISIBLE

                    // Compute the up votes percent based on user vote choice
                    ownVote = if (isRatedYes == null) 1 else 0
                    // yp is the chosen side's percent and is 0 with no choice. Each bar shows its
                    // own side's share: the chosen side uses yp and the other side uses
                    // computeOtherTeamPercent. Example: 3 yes, 1 no and a new no vote give a yes
                    // bar of ceil(3/5*100)=60 and a no bar of ceil(2/5*100)=40.
                    val yp = computePercent(question, voteChoice)

                    // Set the texts of the related percent widgets
                    resultPercent.text = yp.toString() + itemView.context.getString(R.string.percent_rated_like_you)
                    // The total gains 1 only for a local choice that is not stored; for example, 3
                    // yes and 1 no plus a new vote shows 5.
                    if (voteChoice != null && isRatedYes == null ) {
                        resultVotes.text = (question.yesVotes + question.noVotes + 1).toString() + " " + itemView.context.getString(R.string.common_votes)
                    } else {
                        resultVotes.text = (question.yesVotes + question.noVotes).toString() + " " + itemView.context.getString(R.string.common_votes)
                    }

                    // Set the width of the voted-for background to match the percent value
                    if (yp > 0 && voteChoice != null && voteChoice) {
                        // voted yes, and the yes is more than 0 percent up-voted
                        yesProgress.progress = yp.toFloat()
                        yesProgress.progressAnimate()

                    } else if (computeOtherTeamPercent(question, true) > 0 && voteChoice != null && !voteChoice) {
                        //voted no, and the yes is more than 0 percent up-voted
                        yesProgress.progress = computeOtherTeamPercent(question, true).toFloat()
                        yesProgress.progressAnimate()
                    } else {
                        yesProgress.progress = 0f
                    }

                    // A zero share or a missing choice sets the bar to 0 without animation, so a
                    // recycled holder shows no earlier result.
                    if (computeOtherTeamPercent(question, false) > 0 && voteChoice != null && voteChoice) {
                        //voted yes, and the no is more than 0 percent up-voted
                        noProgress.progress = computeOtherTeamPercent(question, false).toFloat()
                        noProgress.progressAnimate()
                    } else if (yp > 0 && voteChoice != null && !voteChoice) {
                        //voted no, and the no is more than 0 percent up-voted
                        noProgress.progress = yp.toFloat()
                        noProgress.progressAnimate()
                    } else {
                        noProgress.progress = 0f
                    }
                }
                else -> {
                    // everything is in the initial state, so we set that!
                    if (question.title.isNotBlank()) {
                        title.text = question.title
                    } else {
                        title.text = itemView.context.getString(R.string.common_title)
                    }

                    // Results use INVISIBLE so they keep their layout space, while the vote counts
                    // use GONE.
                    yesProgress.progress = 0f
                    noProgress.progress = 0f
                    yesVotes.visibility = View.GONE
                    noVotes.visibility = View.GONE

                    doubleTapToLove.visibility = View.GONE
                    resultPercent.visibility = View.INVISIBLE
                    resultVotes.visibility = View.INVISIBLE
                }
            }
        }


        /**
         * Maps 1 to 4 onto the four gradient directions and every other value to null.
         */
        fun Int.toGradientDirection(): GradientView.GradientDirection? {
            return when (this) {
                1 -> GradientView.GradientDirection.LEFT_TO_RIGHT
                2 -> GradientView.GradientDirection.RIGHT_TO_LEFT
                3 -> GradientView.GradientDirection.TOP_TO_BOTTOM
                4 -> GradientView.GradientDirection.BOTTOM_TO_TOP
                else -> {
                    null
                }
            }
        }

        /**
         * Callers skip a null result, so the GradientView keeps whatever direction it had.
         */
        private fun getGradientDirection(rotation: Int): GradientView.GradientDirection? {
            return rotation.toGradientDirection()
        }

        /**
         * Compute vote percent based on user's rating decision
         */
        private fun computePercent (question: Question, voteChoice: Boolean?): Int {
            // Percent for the chosen side, with ownVote added to it and to the total, rounded up.
            // Example: 3 yes, 1 no, yes chosen and ownVote 1 give ceil(4/5*100)=80; with ownVote 0
            // they give ceil(3/4*100)=75. No votes and ownVote 0 give 0/0, which is NaN and is
            // returned as 0.
            voteChoice?.let {
                val votes = if (it) question.yesVotes + ownVote else question.noVotes + ownVote
                val percent = ceil( votes * 1.0 / (question.yesVotes + question.noVotes + ownVote) * 100 ) // computed percent
                return if (!percent.isNaN()) { percent.roundToInt() } else { 0 }
            } ?: return 0
        }

        private fun computeOtherTeamPercent (question: Question, voteChoice: Boolean?): Int {
            // The same formula for the side the user did not choose, using that side's count alone
            // over the total including ownVote. Example: 3 yes, 1 no, ownVote 1 and a request for
            // yes give ceil(3/5*100)=60.
            voteChoice?.let {
                val votes = if (it) question.yesVotes else question.noVotes
                val percent = ceil( votes * 1.0 / (question.yesVotes + question.noVotes + ownVote) * 100 ) // computed percent
                return if (!percent.isNaN()) { percent.roundToInt() } else { 0 }
            } ?: return 0
        }

    }

    /**
     * Shown as the last item of the list when the add question item is enabled.
     */
    class AddQuestionItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views of the extra item, looked up once when the holder is created.
         */
        var uploadBtn: TextView = view.add_question_layout
        var myQuesBtn: TextView = view.questionListItemShowMyQuestionsBtn
        var likedQuesBtn: TextView = view.questionListItemShowLikesBtn
        var titleBtn: TextView = view.menuTitleText

        /**
         * Called on every bind of the extra item from onBindViewHolder.
         */
        fun applyClickShrink() {
            ClickShrinkHelper.applyClickShrink(titleBtn, likedQuesBtn, uploadBtn, myQuesBtn, likedQuesBtn)
        }

    }
}
