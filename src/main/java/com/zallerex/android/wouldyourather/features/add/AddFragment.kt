/*
 * Builds the screen for creating a new two-answer question or editing an existing one: a title,
 * two answer texts, background and text colors, an optional two-color gradient with a rotation,
 * and an optional image per answer. Each picked color is staged in ColorPickerPreferenceManager
 * under a tag, with the question id appended in edit mode, and the getters read it back with the
 * edited question's value or a resource color as fallback. Each answer's image is tracked by an
 * active URL, a stashed URL and an in-use flag, which switch whenever the layout toggles between
 * gradient and solid or image. The upload button gathers, checks and sends the form to
 * AddViewModel, whose progress, errors and saved question come back through LiveData and are
 * forwarded to the host activity through AddFragmentListener.
 */
package com.zallerex.android.wouldyourather.features.add

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.popalay.tutors.TutorialListener
import com.github.popalay.tutors.Tutors
import com.mikhaellopez.gradientview.GradientView
import com.prathameshmore.toastylibrary.Toasty
import com.skydoves.colorpickerview.ActionMode
import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.flag.FlagMode
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import com.skydoves.colorpickerview.preference.ColorPickerPreferenceManager
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.BadWordsFilter
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import com.zallerex.android.wouldyourather.common.ui.GradientHelper
import com.zallerex.android.wouldyourather.common.ui.KeyboardUtil
import com.zallerex.android.wouldyourather.custom_views.CustomFlag
import com.zallerex.android.wouldyourather.features.add.AddViewModel.ErrorEvent
import com.zallerex.android.wouldyourather.models.Question
import developer.semojis.Helper.EmojiconEditText
import developer.semojis.actions.EmojIconActions
import org.koin.core.context.GlobalContext

/**
 * The host activity must implement AddFragmentListener, and colorManager and toasty only exist
 * after onActivityCreated, so every color getter and setter below depends on that lifecycle order.
 */
class AddFragment : Fragment() {

    /**
     * Non-null only when the fragment was opened to edit; its presence switches the color keys to
     * per-question keys, enables the delete button and routes the upload button to updateQuestion.
     */
    internal var editQuestion: Question? = null
    /**
     * Title passed in by the title-only factory; it is written into the title field once during
     * initUi and is not used afterwards.
     */
    private var newTitle: String? = null
    internal lateinit var toasty: Toasty
    /**
     * Holds the staged color picks between dialog openings; it is wiped in several lifecycle
     * callbacks, so staged colors never outlive the fragment's view.
     */
    internal lateinit var colorManager: ColorPickerPreferenceManager
    /**
     * Keeps the most recently built color dialog and its picker view so the picker can be
     * configured after the builder chain returns.
     */
    private var builder: ColorPickerDialog.Builder? = null
    private var colorPickerView: ColorPickerView? = null

    internal var listener: AddFragmentListener? = null

    /**
     * Set to true whenever the answer is shown as solid or image rather than gradient, not only
     * when an image exists; showYesImage, setYes2Color and setYesImage are the places that change
     * it.
     */
    private var isUsingYesImage: Boolean = false
    private var isUsingNoImage: Boolean = false
    internal lateinit var yesEmojiIcon: EmojIconActions
    internal lateinit var noEmojiIcon: EmojIconActions

    /**
     * Active image URL for the yes answer; an empty string means no image, and the gradient toggle
     * moves it into the _Temp field and back.
     */
    private var yesSelectedImage: String = ""
    /**
     * Stash that keeps the yes image while the gradient is shown, so turning the gradient off
     * again restores the same picture.
     */
    private var yesSelectedImage_Temp: String = ""
    /**
     * Uploader name and link come only from setYesImage and are sent with the question so the
     * image credit travels with it.
     */
    private var yesSelectedUploader: String = ""
    private var yesSelectedUploaderLink: String = ""

    private var noSelectedImage: String = ""
    private var noSelectedImage_Temp: String = ""
    private var noSelectedUploader: String = ""
    private var noSelectedUploaderLink: String = ""

    /**
     * Resolved lazily from Koin's global root scope on first access, so it is created the first
     * time initObservers touches it.
     */
    val viewModel: AddViewModel by lazy(AddFragmentSpecialInlinedViewModelClosure(this, null, GlobalContext.get().koin.rootScope, null))

    /**
     * Contract the host activity fulfils: it shows the loading state, reacts to a finished upload
     * or a deletion, and opens the image picker, later calling setYesImage or setNoImage with the
     * result.
     */
    interface AddFragmentListener {
        fun onProgress(isLoading: Boolean)
        fun onFinishedUploading(question: Question)
        fun onQuestionDeleted()
        fun openImagePicker(isYesImage: Boolean)
    }

    /**
     * True exactly when a question was passed in for editing; a fragment created with a title only
     * is not in edit mode.
     */
    val isEditMode: Boolean
        get() = editQuestion != null

    companion object {
        // Fragment initialization:
        @JvmStatic
        fun newInstance(editQuestion: Question?): AddFragment {
            // A null question adds no arguments at all, so onCreate leaves both editQuestion and
            // newTitle null and the form starts blank.
            return AddFragment().apply {
                editQuestion?.let {
                    arguments = Bundle().apply {
                        putSerializable("edit_question_tag", it)
                    }
                }
            }
        }

        /**
         * Starts a new question with the given title prefilled; no question is stored, so the
         * fragment stays out of edit mode.
         */
        fun newInstance(title: String): AddFragment {
            return AddFragment().apply {
                arguments = Bundle().apply {
                    putString("new_question_tag", title)
                }
            }

        }
    }

    /**
     * Reads both possible arguments; whichever key is absent simply leaves its field null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            editQuestion = args.getSerializable("edit_question_tag") as Question?
            newTitle = args.getString("new_question_tag")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.add_fragment, container, false)
    }

    /**
     * colorManager and toasty must be assigned before initObservers and initUi, because both
     * immediately call code that reads colors and shows toasts.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        colorManager = ColorPickerPreferenceManager.getInstance(context)
        toasty = Toasty(context)
        initObservers()
        initUi()
    }

    /**
     * Binds an emoji panel to each answer field; the two focus listeners make sure at most one
     * answer's panel stays open at a time.
     */
    private fun initEmojis() {
        yesEmojiIcon = EmojIconActions(
            context,
            requireView(),
            requireView().findViewById(R.id.addFragYesText), requireView().findViewById(R.id.addFragYesEmojiBtn)
        )
        yesEmojiIcon.ShowEmojIcon()
        noEmojiIcon = EmojIconActions(
            context,
            requireView(),
            requireView().findViewById(R.id.addFragNoText),
            requireView().findViewById(R.id.addFragNoEmojiBtn)
        )
        noEmojiIcon.ShowEmojIcon()
        // Any focus change on the yes field first closes the no panel; gaining focus calls
        // ShowEmojIcon for yes and hides the soft keyboard, and losing focus closes the yes panel.
        requireView().findViewById<EmojiconEditText>(R.id.addFragYesText).setOnFocusChangeListener { _: View, hasFocus: Boolean ->
            noEmojiIcon.closeEmojIcon()
            if (!hasFocus) {
                yesEmojiIcon.closeEmojIcon()
            } else {
                yesEmojiIcon.ShowEmojIcon()
                activity?.let {
                    KeyboardUtil.hideKeyboard(it)
                }
            }
        }
        // Mirror of the yes listener with the roles of the two panels swapped.
        requireView().findViewById<EmojiconEditText>(R.id.addFragNoText).setOnFocusChangeListener { _: View, hasFocus: Boolean ->
            yesEmojiIcon.closeEmojIcon()
            if (!hasFocus) {
                noEmojiIcon.closeEmojIcon()
            } else {
                noEmojiIcon.ShowEmojIcon()
                activity?.let {
                    KeyboardUtil.hideKeyboard(it)
                }
            }
        }
    }

    // Now we can observe State Changes
    private fun initObservers() {
        // Observers are bound to viewLifecycleOwner, which is valid here because the view exists
        // by onActivityCreated, so updates stop when the view is destroyed.
        viewModel.progressData.observe(viewLifecycleOwner, Observer { inProgress: Boolean? ->
            handleProgressBar(
                inProgress
            )
        })
        viewModel.errorEvent.observe(viewLifecycleOwner, Observer { error: ErrorEvent? ->
            handleErrors(
                error
            )
        })
        viewModel.newQuestionData.observe(viewLifecycleOwner, Observer { newQuestion: Question? ->
            handleUploadComplete(
                newQuestion
            )
        })
    }

    /**
     * A null value from LiveData is ignored; a saved question goes to the host and the staged
     * colors are wiped so the next form starts from defaults.
     */
    private fun handleUploadComplete(newQuestion: Question?) {
        newQuestion?.let {
            listener?.onFinishedUploading(it)
            colorManager.clearSavedAllData()
        }
    }

    /**
     * Maps each view model result to a toast; all error kinds show a long warning at the bottom,
     * and only a successful delete notifies the host.
     */
    private fun handleErrors(error: ErrorEvent?) {
        error?.let {
            when (it) {
                ErrorEvent.UNKNOWN_ERROR -> toasty.warningToasty(context, getString(R.string.error_msg_unknown), Toast.LENGTH_LONG, Gravity.BOTTOM)
                ErrorEvent.CANCELED_ERROR -> toasty.warningToasty(context, getString(R.string.error_msg_canceled), Toast.LENGTH_LONG, Gravity.BOTTOM)
                ErrorEvent.CONNECTION_FAILED_ERROR -> toasty.warningToasty(
                    context,
                    getString(R.string.error_msg_connection_failed), Toast.LENGTH_LONG, Gravity.BOTTOM
                )

                // A delete that went through is reported on this error channel rather than as a
                // separate event, so the host learns of it only here.
                ErrorEvent.NO_ERROR_DELETE_SUCCESS -> {
                    toasty.successToasty(context, getString(R.string.question_deleted), Toast.LENGTH_LONG, Gravity.BOTTOM)
                    listener?.onQuestionDeleted()
                }

                // NO_ERROR is a deliberate no-op so the when stays exhaustive without showing
                // anything.
                ErrorEvent.NO_ERROR -> Unit
            }
        }
    }

    /**
     * Passes the loading flag straight to the host, which owns the progress indicator; a null
     * value is dropped.
     */
    private fun handleProgressBar(inProgress: Boolean?) {
        inProgress?.let {
            listener?.onProgress(it)
        }
    }

    /**
     * Runs a one-time guided tour that highlights the form controls in sequence, and is skipped
     * entirely once the view model reports that the tour was finished before.
     */
    fun showFirstTimeDialogIfNeeded() {
        if (!viewModel.getFirstTimeDialogEnd()) {
            val tutors = Tutors.create(AddFragmentShowFirstTimeDialogIfNeededTutorsClosure)
            // Counts the highlight currently on screen; the first call to show below is page 1,
            // and each onNext advances the counter before choosing the next target.
            var page = 1
            tutors.setListener(object : TutorialListener {
                // Finishing the whole tour performs the same cleanup as page 13: the yes answer
                // goes back to the solid layout, the tour closes and completion is saved.
                override fun onCompleteAll() {
                    super.onCompleteAll()
                    setYesLayout(false)
                    tutors.close()
                    viewModel.setFirstTimeDialogEnd()
                }

                // Pages 2 to 12 each highlight one control; for example, after the first Next the
                // counter goes from 1 to 2 and the yes answer field is shown.
                override fun onNext() {
                    super.onNext()
                    page += 1
                    when (page) {
                        2 -> {
                            val yesText = requireView().findViewById<EmojiconEditText>(R.id.addFragYesText)
                            tutors.show(childFragmentManager, yesText, getString(R.string.tutor_yes_text), false)

                        }
                        3 -> {
                            val noText = requireView().findViewById<EmojiconEditText>(R.id.addFragNoText)
                            tutors.show(childFragmentManager, noText, getString(R.string.tutor_no_text), false)

                        }
                        4 -> {
                            val titleBgView = requireView().findViewById<FrameLayout>(R.id.addFragTitleColorBtn)
                            tutors.show(
                                childFragmentManager,
                                titleBgView, getString(R.string.tutor_title_background),
                                false
                            )

                        }
                        5 -> {
                            val titleTxtBtn = requireView().findViewById<ImageView>(R.id.addFragTitleTextColorBtn)
                            tutors.show(
                                childFragmentManager,
                                titleTxtBtn,
                                getString(R.string.tutor_title_text_color),
                                false
                            )

                        }
                        6 -> {
                            val noTextBtn = requireView().findViewById<ImageView>(R.id.addFragNoTextColorBtn)
                            tutors.show(
                                childFragmentManager,
                                noTextBtn,
                                getString(R.string.tutor_answer_text_color),
                                false
                            )

                        }
                        7 -> {
                            val noBgBtn = requireView().findViewById<FrameLayout>(R.id.addFragNoColorBtn)
                            tutors.show(childFragmentManager, noBgBtn, getString(R.string.tutor_answer_background_color), false)

                        }
                        8 -> {
                            val noEmojiBtn = requireView().findViewById<ImageView>(R.id.addFragNoEmojiBtn)
                            tutors.show(childFragmentManager, noEmojiBtn, getString(R.string.tutor_answer_emojis), false)

                        }
                        9 -> {
                            val noGardientAnsBtn = requireView().findViewById<ImageView>(R.id.addFragNoGardientBtn)
                            tutors.show(
                                childFragmentManager,
                                noGardientAnsBtn,
                                getString(R.string.tutor_answer_gradient_color),
                                false
                            )

                        }


                        10 -> {
                            val yesImageBtn = requireView().findViewById<ImageView>(R.id.addFragYesImageBtn)
                            tutors.show(childFragmentManager, yesImageBtn, getString(R.string.tutor_image_picker), false)

                        }
                        // The second-color button and the rotate button are hidden in solid
                        // layout, so the yes answer is switched to gradient first to make them
                        // visible for pages 11 and 12.
                        11 -> {
                            setYesLayout(true)
                            val btnYes2ColorBg = requireView().findViewById<FrameLayout>(R.id.addFragYes2ColorBtn)
                            tutors.show(
                                childFragmentManager,
                                btnYes2ColorBg,
                                getString(R.string.tutor_answer_2nd_background_color),
                                false
                            )

                        }
                        12 -> {
                            val btnBG = requireView().findViewById<ImageView>(R.id.addFragYesGradRotate)
                            tutors.show(childFragmentManager, btnBG, getString(R.string.tutor_grad_roate), false)



                        }
                        // Undoes the temporary gradient layout from page 11 and records
                        // completion, so the tour does not appear again.
                        13 -> {
                            setYesLayout(false)
                            tutors.close()
                            viewModel.setFirstTimeDialogEnd()
                        }
                    }
                }
            })
            // Page 1 of the tour highlights the title field; the later pages are driven by the
            // listener above.
            tutors.show(childFragmentManager, requireView().findViewById(R.id.addFragTitle), getString(R.string.tutor_title_text), false)

        }
    }

    /**
     * Clears staged colors even if onDestroyView already did so, so nothing carries over to a
     * later instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        colorManager.clearSavedAllData()
    }

    /**
     * Builds the whole form: emoji panels, the tour, prefilled values in edit mode, and every
     * click handler, including the upload button that runs the validation chain.
     */
    private fun initUi() {
        ClickShrinkHelper.applyClickShrink(
            requireView().findViewById(R.id.addFragDeleteBtn),
            requireView().findViewById(R.id.addFragUploadBtn)
        )

        initEmojis()

        // Wiping staged colors before any getter runs makes the getters fall back to the edited
        // question's values or the resource defaults, not to leftovers from an earlier form.
        colorManager.clearSavedAllData()
        showFirstTimeDialogIfNeeded()

        // The title-only factory is the only source of newTitle, and in edit mode the question's
        // own title overwrites it just below.
        if (newTitle != null) {
            val addFragTitle = requireView().findViewById<EmojiconEditText>(R.id.addFragTitle)
            addFragTitle?.setText(newTitle)
        }

        // Edit mode copies the stored question into the form, turns the upload button into a save
        // button and rebuilds colors, images and gradient layout from it.
        editQuestion?.let { editQuestion ->
            requireView().findViewById<EmojiconEditText>(R.id.addFragTitle).setText(editQuestion.title)
            requireView().findViewById<EmojiconEditText>(R.id.addFragYesText).setText(editQuestion.yesText)
            requireView().findViewById<EmojiconEditText>(R.id.addFragNoText).setText(editQuestion.noText)
            requireView().findViewById<TextView>(R.id.addFragUploadBtn).setText(R.string.save_button)

            // Set Colors from Question object
            val yesColor = getYesColor()
            val noColor = getNoColor()
            val titleColor = getTitleColor()
            val yes2Color = getYes2Color()
            val no2Color = getNo2Color()
            val yesTextColor = getYesTextColor()
            val noTextColor = getNoTextColor()
            val yesRotation = editQuestion.yesRotation
            val noRotation = editQuestion.noRotation
            yesSelectedImage = editQuestion.yesImage
            noSelectedImage = editQuestion.noImage
            val titleTextColor = getTitleTextColor()

            // Every setter here both paints the view and stages the color under the question's
            // per-id key, so the upload handler later reads back the same values.
            setYesTextColor(yesTextColor)
            setNoTextColor(noTextColor)
            setTitleColor(titleColor)
            setTitleTextColor(titleTextColor)
            setYesColor(yesColor)
            setNoColor(noColor)
            setYes2Color(yes2Color)
            setNo2Color(no2Color)

            // A stored image URL is loaded with Glide and the solid background is made transparent
            // so the picture is what shows for this answer.
            if (yesSelectedImage.isNotEmpty()) {
                context?.let { Glide.with(it).load(yesSelectedImage).into(requireView().findViewById(R.id.addFragYesImage)) }
                requireView().findViewById<ImageView>(R.id.addFragYesImage).visibility =
                    View.VISIBLE

                requireView().findViewById<FrameLayout>(R.id.addFragYesColor)
                    .setBackgroundColor(ContextCompat.getColor(context!!, R.color.transparent))

                if (yesSelectedUploader.isNotEmpty())
                    editQuestion.yesImageUploader = yesSelectedUploader
                if (yesSelectedUploaderLink.isNotEmpty())
                    editQuestion.yesImageUploaderLink = yesSelectedUploaderLink
            }
            if (noSelectedImage.isNotEmpty()) {
                context?.let { Glide.with(it).load(noSelectedImage).into(requireView().findViewById(R.id.addFragNoImage)) }
                requireView().findViewById<ImageView>(R.id.addFragNoImage).visibility = View.VISIBLE

                requireView().findViewById<FrameLayout>(R.id.addFragNoColor)
                    .setBackgroundColor(ContextCompat.getColor(context!!, R.color.transparent))

                if (noSelectedUploader.isNotEmpty())
                    editQuestion.noImageUploader = noSelectedUploader
                if (noSelectedUploaderLink.isNotEmpty())
                    editQuestion.noImageUploaderLink = noSelectedUploaderLink
            }

            // Layout updates..
            if (yes2Color != yesColor && yesSelectedImage.isEmpty() && !isUsingYesImage) {
                // The gradient layout is chosen only when the two colors differ and no image is in
                // use; for example a question with yes2Color 0 gets the yes color back from
                // getYes2Color, both match, and the solid branch runs.
                setYesLayout(true)
                // Only rotation values 1 to 4 are mapped to a gradient direction; any other stored
                // value leaves the view's current direction.
                if (yesRotation in 1..4)
                    requireView().findViewById<GradientView>(R.id.yesGradientView)
                        .setDirection(GradientHelper.getGradientDirection(yesRotation))
            } else
                setYesLayout(false)
            // Same rule for the no answer: differing colors and no image give the gradient layout,
            // otherwise the solid one.
            if (no2Color != noColor && noSelectedImage.isEmpty() && !isUsingNoImage) {
                setNoLayout(true)
                if (noRotation in 1..4)
                    requireView().findViewById<GradientView>(R.id.noGradientView)
                        .setDirection(GradientHelper.getGradientDirection(noRotation))
            } else
                setNoLayout(false)

            // Only edit mode installs a delete handler, built from the question being edited and
            // this fragment.
            requireView().findViewById<TextView>(R.id.addFragDeleteBtn)
                .setOnClickListener(AddFragmentInitUiInlinedLetLambda1(editQuestion, this))

        }

        // DELETE button TODO Move this to init views and buttons
        if (editQuestion == null) {
            // The delete button is shown only in edit mode, since a new question has nothing to
            // delete.
            requireView().findViewById<TextView>(R.id.addFragDeleteBtn).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.addFragDeleteBtn).visibility = View.VISIBLE
        }

        // COLOR SELECTOR OPEN DIALOG
        requireView().findViewById<FrameLayout>(R.id.addFragYesColorBtn)
            .setOnClickListener { openColorPickDialog(true) }
        // The three background pickers share one dialog method: true means yes, false means no,
        // and null means the title.
        requireView().findViewById<FrameLayout>(R.id.addFragNoColorBtn).setOnClickListener {
            openColorPickDialog(
                false
            )
        }
        requireView().findViewById<FrameLayout>(R.id.addFragTitleColorBtn).setOnClickListener {
            openColorPickDialog(
                null
            )
        }

        // Reapplies the solid or image layout when an image is active; in edit mode the earlier
        // setYesLayout call may already have moved the URL, in which case this is skipped.
        if (yesSelectedImage.isNotEmpty() && isUsingYesImage) {
            setYesLayout(false) // Update the settings...
        }
        if (noSelectedImage.isNotEmpty() && isUsingNoImage) {
            setNoLayout(false) // Update the settings...
        }

        // GRADIENT / GARDIENT COLOR SELECTOR OPEN DIALOG
        requireView().findViewById<FrameLayout>(R.id.addFragYes2ColorBtn).setOnClickListener {
            // Second gradient colors and the title text color share
            // openColorPickDialogForGradient, with null again meaning the title.
            openColorPickDialogForGradient(
                true
            )
        }
        requireView().findViewById<FrameLayout>(R.id.addFragNo2ColorBtn).setOnClickListener {
            openColorPickDialogForGradient(
                false
            )
        }
        // The title text color goes through the gradient dialog's null branch, which uses no alpha
        // slider and calls setTitleTextColor.
        requireView().findViewById<ImageView>(R.id.addFragTitleTextColorBtn).setOnClickListener {
            openColorPickDialogForGradient(
                null
            )
        }
        // Answer text colors use their own dialog, which has no alpha slider.
        requireView().findViewById<ImageView>(R.id.addFragYesTextColorBtn).setOnClickListener { openColorPickDialogForText(true) }
        requireView().findViewById<ImageView>(R.id.addFragNoTextColorBtn).setOnClickListener { openColorPickDialogForText(false) }
        // The toggle's activated state is both the stored gradient on/off flag, read later by the
        // color setters, and the value passed to setYesLayout.
        requireView().findViewById<ImageView>(R.id.addFragYesGardientBtn).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.addFragYesGardientBtn)!!.apply {
                this.isActivated = !this.isActivated
                setYesLayout(this.isActivated)
            }
        }
        requireView().findViewById<ImageView>(R.id.addFragNoGardientBtn).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.addFragNoGardientBtn)!!.apply {
                this.isActivated = !this.isActivated
                setNoLayout(this.isActivated)
            }
        }
        // Each press moves the gradient to the next direction from GradientHelper; the direction
        // is read back at upload time as the rotation value.
        requireView().findViewById<ImageView>(R.id.addFragYesGradRotate).setOnClickListener {
            requireView().findViewById<GradientView>(R.id.yesGradientView).apply {
                direction = GradientHelper.getNextDirection(direction)
            }
        }

        requireView().findViewById<ImageView>(R.id.addFragNoGradRotate).setOnClickListener {
            requireView().findViewById<GradientView>(R.id.noGradientView).apply {
                direction = GradientHelper.getNextDirection(direction)
            }
        }
        // The host opens the picker and is expected to report the chosen image back through
        // setYesImage or setNoImage.
        requireView().findViewById<ImageView>(R.id.addFragYesImageBtn).setOnClickListener {
            listener?.openImagePicker(true)
        }
        requireView().findViewById<ImageView>(R.id.addFragNoImageBtn).setOnClickListener {
            listener?.openImagePicker(false)
        }

        // UPLOAD/SET button
        requireView().findViewById<TextView>(R.id.addFragUploadBtn).setOnClickListener {
            // Get raw data
            var yesText: String
            var noText: String
            var title: String
            // Developer access turns off word censoring, and in edit mode also the 45-character
            // limit.
            val isDeveloper = getDeveloperAccess()

            if (isDeveloper) {
                title = requireView().findViewById<EmojiconEditText>(R.id.addFragTitle).text.toString()
                yesText = requireView().findViewById<EmojiconEditText>(R.id.addFragYesText).text.toString()
                noText = requireView().findViewById<EmojiconEditText>(R.id.addFragNoText).text.toString()

            } else {
                // Other users get each text passed through BadWordsFilter before any check, so the
                // empty and length checks apply to the censored text.
                title = BadWordsFilter.getCensoredSentence(
                    requireView().findViewById<EmojiconEditText>(R.id.addFragTitle).text.toString()
                )
                yesText = BadWordsFilter.getCensoredSentence(
                    requireView().findViewById<EmojiconEditText>(R.id.addFragYesText).text.toString()
                )
                noText = BadWordsFilter.getCensoredSentence(
                    requireView().findViewById<EmojiconEditText>(R.id.addFragNoText).text.toString()
                )
            }
            val yesColor = getYesColor()
            val noColor = getNoColor()
            val titleColor = getTitleColor()
            val yes2Color = getYes2Color()
            val no2Color = getNo2Color()
            val yesTextColor = getYesTextColor()
            val noTextColor = getNoTextColor()
            // The rotation stored with the question is the direction enum's value, the same number
            // that initUi maps back through GradientHelper.getGradientDirection.
            val yesRotation = getYesDirection().value
            val noRotation = getNoDirection().value

            // A blank title is replaced by the default title, so only the two answers can fail the
            // empty check.
            if (title.isBlank()) {
                title = getString(R.string.common_title)
            }
            // Get paths
            yesSelectedImage = getYesSelectedImage()
            // Image paths and credits are resolved here and written back to the fields, so the
            // edit comparison and the saved question use the same resolved values.
            noSelectedImage = getNoSelectedImage()

            yesSelectedUploaderLink= getYesUploaderLink()
            noSelectedUploaderLink = getNoUploaderLink()

            yesSelectedUploader = getYesUploader()
            noSelectedUploader = getNoUploader()

            val titleTextColor = getTitleTextColor()

            // Only an exactly empty answer triggers this message; whitespace-only text passes this
            // check.
            if (yesText == "" || noText == "") {
                toasty.infoToasty(context, getString(R.string.fill_in_form), Toast.LENGTH_LONG, Gravity.BOTTOM)
            } else if (yesText == context?.getString(R.string.common_yes) && noText == context?.getString(R.string.common_no) && title == context?.getString(
                    R.string.common_title
                )
            ) {
                // Rejects the untouched defaults; for example a blank title becomes the default
                // title and, with default yes and no answers, lands here rather than uploading.
                toasty.infoToasty(context, getString(R.string.form_be_creative), Toast.LENGTH_LONG, Gravity.BOTTOM)
            } else if (editQuestion != null) {
                // We are in EDIT mode, check if ac anything was changed.
                val editQuestion = editQuestion!!

                // Every editable field must equal the stored question for the form to count as
                // unchanged; any single difference, including a rotation or image URL, lets the
                // save go ahead.
                if (yesText == editQuestion.yesText && noText == editQuestion.noText && title == editQuestion.title && titleTextColor == editQuestion.titleTextColor && titleColor == editQuestion.titleColor
                    && yesColor == editQuestion.yesColor && noColor == editQuestion.noColor
                    && yesTextColor == editQuestion.yesTextColor && noTextColor == editQuestion.noTextColor
                    && yes2Color == editQuestion.yes2Color && no2Color == editQuestion.no2Color
                    && yesSelectedImage == editQuestion.yesImage
                    && noSelectedImage == editQuestion.noImage
                    && yesRotation == editQuestion.yesRotation && noRotation == editQuestion.noRotation
                ) {
                    toasty.infoToasty(context, getString(R.string.form_unchanged), Toast.LENGTH_LONG, Gravity.BOTTOM)
                } else if (!isDeveloper && (yesText.length > 45 || noText.length > 45 || title.length > 45)) {
                    // In edit mode, more than 45 characters in any of the three texts is refused
                    // unless the user has developer access.
                    toasty.infoToasty(context, getString(R.string.pls_ask_simple), Toast.LENGTH_LONG, Gravity.BOTTOM)
                } else {
                    // Builds a replacement question that keeps id, votes, rep and likes from the
                    // stored one, defaults a null isPublic to true and takes everything else from
                    // the form.
                    viewModel.updateQuestion(
                        Question(
                            editQuestion.isPublic ?: true,
                            editQuestion.id,
                            title,
                            yesText,
                            noText,
                            editQuestion.yesVotes,
                            editQuestion.noVotes,
                            titleColor,
                            titleTextColor,
                            yesColor,
                            noColor,
                            yesTextColor,
                            noTextColor,
                            yes2Color,
                            no2Color,
                            yesRotation,
                            noRotation,
                            yesSelectedImage,
                            yesSelectedUploader,
                            yesSelectedUploaderLink,
                            noSelectedImage,
                            noSelectedUploader,
                            noSelectedUploaderLink,
                            editQuestion.rep,
                            editQuestion.likes
                        )
                    )
                }
            } else {
                // Validations OK? upload..
                if (yesText.length > 45 || noText.length > 45 || title.length > 45) {
                    // For a new question the 45-character limit applies without the developer
                    // exception.
                    toasty.infoToasty(context, getString(R.string.pls_ask_simple), Toast.LENGTH_LONG, Gravity.BOTTOM)
                } else {
                    // The view model receives raw fields and builds the question itself; the
                    // result comes back through newQuestionData and handleUploadComplete.
                    viewModel.uploadQuestion(
                        title,
                        yesText,
                        noText,
                        titleColor,
                        titleTextColor,
                        yesColor,
                        noColor,
                        yesTextColor,
                        noTextColor,
                        yes2Color,
                        no2Color,
                        yesRotation,
                        noRotation,
                        yesSelectedImage,
                        yesSelectedUploader,
                        yesSelectedUploaderLink,
                        noSelectedImage,
                        noSelectedUploader,
                        noSelectedUploaderLink
                    )
                }
            }
        }
    }

    /**
     * Resolution order: the staged per-id color in edit mode, then the question's color unless it
     * is 0, then white; 0 is treated as unset, so a stored color value of 0 cannot be told apart
     * from no color.
     */
    private fun getYesTextColor(): Int {
        return if (editQuestion != null) {
            colorManager.getColor(
                "YES_TEXT_COLOR_TAG" + editQuestion!!.id,
                if (editQuestion!!.yesTextColor != 0) editQuestion!!.yesTextColor else ContextCompat.getColor(
                    context!!,
                    R.color.white
                )
            )
        } else {
            colorManager.getColor("YES_TEXT_COLOR_TAG", ContextCompat.getColor(context!!, R.color.white))
        }
    }

    /**
     * Same three-step fallback as the yes text color, with its own key.
     */
    private fun getNoTextColor(): Int {
        return if (editQuestion != null) {
            colorManager.getColor(
                "NO_TEXT_COLOR_TAG" + editQuestion!!.id,
                if (editQuestion!!.noTextColor != 0) editQuestion!!.noTextColor else ContextCompat.getColor(
                    context!!,
                    R.color.white
                )
            )
        } else {
            colorManager.getColor("NO_TEXT_COLOR_TAG", ContextCompat.getColor(context!!, R.color.white))
        }
    }

    /**
     * Resolves the no image to save; see getYesSelectedImage for the worked cases, which apply
     * here with no fields.
     */
    private fun getNoSelectedImage(): String {
        return if (noSelectedImage_Temp.isNotEmpty() && isUsingNoImage) {
            noSelectedImage_Temp
        } else if ((editQuestion != null) && editQuestion!!.noImage.isNotEmpty() && isUsingNoImage) {
            if ((noSelectedImage_Temp.isNotEmpty() && noSelectedImage.isEmpty())) {
                noSelectedImage_Temp
            } else {
                if (noSelectedImage.isEmpty()) {
                    editQuestion!!.noImage
                } else {
                    noSelectedImage
                }
            }
        } else {
            if (noSelectedImage.isNotEmpty() && !isUsingNoImage) {
                return ""
            }
            noSelectedImage
        }
    }

    /**
     * A stashed URL wins while image mode is on; in edit mode an empty active URL falls back to
     * the stored image; otherwise a URL is returned only in image mode. For example, a new
     * question picks image A, the gradient is turned on and the result is empty; turning the
     * gradient off restores A.
     */
    private fun getYesSelectedImage(): String {
        return if (yesSelectedImage_Temp.isNotEmpty() && isUsingYesImage) {
            yesSelectedImage_Temp
        } else if ((editQuestion != null) && editQuestion!!.yesImage.isNotEmpty() && isUsingYesImage) {
            if ((yesSelectedImage_Temp.isNotEmpty() && yesSelectedImage.isEmpty())) {
                yesSelectedImage_Temp
            } else {
                if (yesSelectedImage.isEmpty()) {
                    editQuestion!!.yesImage
                } else {
                    yesSelectedImage
                }
            }
        } else {
            if (yesSelectedImage.isNotEmpty() && !isUsingYesImage) {
                return ""
            }
            yesSelectedImage
        }
    }

    /**
     * In image mode the freshly chosen link wins; in edit mode with a stored image and no stored
     * link the image URL itself is used as the link; outside image mode the result is empty.
     */
    private fun getYesUploaderLink(): String {
        return if (yesSelectedUploaderLink.isNotEmpty() && isUsingYesImage) {
            yesSelectedUploaderLink
        } else if ((editQuestion != null) && editQuestion!!.yesImage.isNotEmpty() && isUsingYesImage) {
            if (editQuestion!!.yesImageUploaderLink.isNotEmpty()) {
                editQuestion!!.yesImageUploaderLink
            } else {
                editQuestion!!.yesImage
            }
        } else {
            if ((yesSelectedUploaderLink.isNotEmpty() && !isUsingYesImage)) {
                return ""
            }
            yesSelectedUploaderLink
        }
    }

    /**
     * Same rules as getYesUploaderLink for the no answer.
     */
    private fun getNoUploaderLink(): String {
        return if (noSelectedUploaderLink.isNotEmpty() && isUsingNoImage) {
            noSelectedUploaderLink
        } else if ((editQuestion != null) && editQuestion!!.noImage.isNotEmpty() && isUsingNoImage) {
            if (editQuestion!!.noImageUploaderLink.isNotEmpty()) {
                editQuestion!!.noImageUploaderLink
            } else {
                editQuestion!!.noImage
            }
        } else {
            if (noSelectedUploaderLink.isNotEmpty() && !isUsingNoImage) {
                return ""
            }
            noSelectedUploaderLink
        }
    }

    /**
     * Returns the new uploader in image mode, otherwise the stored uploader for an edited question
     * that has an image, and empty when image mode is off.
     */
    private fun getYesUploader(): String {
        return if (yesSelectedUploader.isNotEmpty() && isUsingYesImage) {
            yesSelectedUploader
        } else if ((editQuestion != null) && editQuestion!!.yesImage.isNotEmpty() && isUsingYesImage) {
            editQuestion!!.yesImageUploader
        } else {
            if (yesSelectedUploader.isNotEmpty() && !isUsingYesImage) {
                return ""
            }
            yesSelectedUploader
        }
    }

    /**
     * Same rules as getYesUploader for the no answer.
     */
    private fun getNoUploader(): String {
        return if (noSelectedUploader.isNotEmpty() && isUsingNoImage) {
            noSelectedUploader
        } else if ((editQuestion != null) && editQuestion!!.noImage.isNotEmpty() && isUsingNoImage) {
            editQuestion!!.noImageUploader
        } else {
            if (noSelectedUploader.isNotEmpty() && !isUsingNoImage) {
                return ""
            }
            noSelectedUploader
        }
    }

    /**
     * Switches the yes answer between gradient and solid or image; showYesImage runs first because
     * it moves the image URL and flag that the rest of the app reads.
     */
    private fun setYesLayout(setAsGardient: Boolean) {
        val yesColor = getYesColor()
        val yes2Color = getYes2Color()
        showYesImage(setAsGardient)
        if (setAsGardient) {
            // Show Gardient
            requireView().findViewById<FrameLayout>(R.id.addFragYes2ColorBtn).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.addFragYesGradRotate).visibility = View.VISIBLE

            requireView().findViewById<GradientView>(R.id.yesGradientView).start = yesColor
            requireView().findViewById<GradientView>(R.id.yesGradientView).end = yes2Color
            requireView().findViewById<ImageView>(R.id.addFragYesColorSelector).setColorFilter(yesColor)
            requireView().findViewById<ImageView>(R.id.addFragYes2ColorSelector).setColorFilter(yes2Color)
        } else {
            // Set as Solid color.
            requireView().findViewById<FrameLayout>(R.id.addFragYesColor).setBackgroundColor(yesColor)

            requireView().findViewById<FrameLayout>(R.id.addFragYes2ColorBtn).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.addFragYesGradRotate).visibility = View.GONE
        }
    }

    /**
     * Same switch for the no answer, using the no colors, views and image state.
     */
    private fun setNoLayout(setAsGardient: Boolean) {
        val noColor = getNoColor()
        val no2Color = getNo2Color()
        showNoImage(setAsGardient)
        if (setAsGardient) {
            // Show Gardient
            requireView().findViewById<FrameLayout>(R.id.addFragNo2ColorBtn).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.addFragNoGradRotate).visibility = View.VISIBLE

            requireView().findViewById<GradientView>(R.id.noGradientView).start = noColor
            requireView().findViewById<GradientView>(R.id.noGradientView).end = no2Color
            requireView().findViewById<ImageView>(R.id.addFragNoColorSelector).setColorFilter(noColor)
            requireView().findViewById<ImageView>(R.id.addFragNo2ColorSelector).setColorFilter(no2Color)
        } else {
            //Set as Solid color.
            requireView().findViewById<FrameLayout>(R.id.addFragNoColor).setBackgroundColor(noColor)

            requireView().findViewById<FrameLayout>(R.id.addFragNo2ColorBtn).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.addFragNoGradRotate).visibility = View.GONE
        }
    }

    /**
     * Going to gradient stashes the active image and clears it, so the upload saves no image;
     * going back restores the stash and marks image mode on, even when the stash is empty.
     */
    private fun showYesImage(isGradient: Boolean) {
        // Set layout
        if (isGradient) {
            isUsingYesImage = false

            yesSelectedImage_Temp = yesSelectedImage
            yesSelectedImage = ""

            requireView().findViewById<FrameLayout>(R.id.addFragYesColor)
                .setBackgroundColor(ContextCompat.getColor(context!!, R.color.transparent))
            requireView().findViewById<ImageView>(R.id.addFragYesImage).visibility = View.GONE
            requireView().findViewById<GradientView>(R.id.yesGradientView).visibility =
                View.VISIBLE
        } else {
            isUsingYesImage = true
            yesSelectedImage = yesSelectedImage_Temp
            yesSelectedImage_Temp = ""
            if (yesSelectedImage.isNotEmpty()) {
                requireView().findViewById<ImageView>(R.id.addFragYesImage).visibility =
                    View.VISIBLE
                Glide.with(context!!).load(yesSelectedImage)
                    .into(requireView().findViewById(R.id.addFragYesImage))
            }
            requireView().findViewById<GradientView>(R.id.yesGradientView).visibility = View.GONE
        }
    }

    /**
     * Same stash and restore as showYesImage for the no answer.
     */
    private fun showNoImage(isGradient: Boolean) {
        val noColor = getNoColor()
        // Set layout
        if (isGradient) {
            isUsingNoImage = false
            noSelectedImage_Temp = noSelectedImage
            noSelectedImage = ""

            requireView().findViewById<FrameLayout>(R.id.addFragNoColor)
                .setBackgroundColor(ContextCompat.getColor(context!!, R.color.transparent))
            requireView().findViewById<ImageView>(R.id.addFragNoImage).visibility = View.GONE
            requireView().findViewById<GradientView>(R.id.noGradientView).visibility = View.VISIBLE
        } else {
            isUsingNoImage = true
            noSelectedImage = noSelectedImage_Temp
            noSelectedImage_Temp = ""
            if (noSelectedImage.isNotEmpty()) {
                requireView().findViewById<ImageView>(R.id.addFragNoImage).visibility = View.VISIBLE
                Glide.with(context!!).load(noSelectedImage)
                    .into(requireView().findViewById(R.id.addFragNoImage))
            }
            // Unlike the yes side, restoring the solid or image layout here also repaints the no
            // background with the current no color.
            requireView().findViewById<FrameLayout>(R.id.addFragNoColor).setBackgroundColor(noColor)
            requireView().findViewById<GradientView>(R.id.noGradientView).visibility = View.GONE
        }
    }

    /**
     * Resolves the no background with the same staged, stored and default order as the text
     * colors, ending at dark red.
     */
    private fun getNoColor(): Int {
        return if (editQuestion != null) {
            colorManager.getColor(
                "NO_TAG" + editQuestion!!.id,
                if (editQuestion!!.noColor != 0) editQuestion!!.noColor else ContextCompat.getColor(
                    context!!,
                    R.color.dark_red
                )
            )
        } else {
            colorManager.getColor("NO_TAG", ContextCompat.getColor(context!!, R.color.dark_red))
        }
    }

    /**
     * Title text color resolves the same way, ending at black.
     */
    private fun getTitleTextColor(): Int {
        return if (editQuestion != null) {
            colorManager.getColor(
                "title_Text_TAG" + editQuestion!!.id,
                if (editQuestion!!.titleTextColor != 0) editQuestion!!.titleTextColor else ContextCompat.getColor(
                    context!!,
                    R.color.black
                )
            )
        } else {
            colorManager.getColor("title_Text_TAG", ContextCompat.getColor(context!!, R.color.black))
        }
    }

    /**
     * Title background resolves the same way, ending at pinkish.
     */
    private fun getTitleColor(): Int {
        return if (editQuestion != null) {
            colorManager.getColor(
                "title_TAG" + editQuestion!!.id,
                if (editQuestion!!.titleColor != 0) editQuestion!!.titleColor else ContextCompat.getColor(
                    context!!,
                    R.color.pinkish
                )
            )
        } else {
            colorManager.getColor("title_TAG", ContextCompat.getColor(context!!, R.color.pinkish))
        }
    }

    /**
     * Yes background resolves the same way, ending at green.
     */
    private fun getYesColor(): Int {
        return if (editQuestion != null) {
            colorManager.getColor(
                "YES_TAG" + editQuestion!!.id,
                if (editQuestion!!.yesColor != 0) editQuestion!!.yesColor else ContextCompat.getColor(
                    context!!,
                    R.color.green
                )
            )
        } else {
            colorManager.getColor("YES_TAG", ContextCompat.getColor(context!!, R.color.green))
        }
    }

    /**
     * The second color falls back to the first, so both match unless a second color was set; in
     * edit mode image mode also ignores the stored second color, while a staged per-id value still
     * wins.
     */
    private fun getYes2Color(): Int {
        return if (editQuestion != null) {
            colorManager.getColor(
                "YES2_TAG" + editQuestion!!.id,
                if (editQuestion!!.yes2Color != 0) {
                    if (isUsingYesImage) getYesColor() else editQuestion!!.yes2Color
                } else {
                    getYesColor()
                }
            )
        } else {
            colorManager.getColor("YES2_TAG", getYesColor())
        }
    }

    /**
     * Same fallback as getYes2Color for the no answer.
     */
    private fun getNo2Color(): Int {
        return if (editQuestion != null) {
            colorManager.getColor(
                "NO2_TAG" + editQuestion!!.id,
                if (editQuestion!!.no2Color != 0) {
                    if (isUsingNoImage) getNoColor() else editQuestion!!.no2Color
                } else {
                    getNoColor()
                }
            )
        } else {
            colorManager.getColor("NO2_TAG", getNoColor())
        }
    }

    /**
     * Read straight from the view, so it reflects every rotation press since the layout was built.
     */
    private fun getYesDirection(): GradientView.GradientDirection {
        return requireView().findViewById<GradientView>(R.id.yesGradientView).direction
    }

    private fun getNoDirection(): GradientView.GradientDirection {
        return requireView().findViewById<GradientView>(R.id.noGradientView).direction
    }

    /**
     * Exposed so code outside the fragment can ask the same question as the upload handler.
     */
    fun getDeveloperAccess(): Boolean {
        return viewModel.getDeveloperAccess()
    }

    /**
     * Picks an answer text color; the dialog starts from the plain tag with white as fallback, and
     * a selection is staged under the plain tag and also passed to the text color setter.
     */
    private fun openColorPickDialogForText(isYesColor: Boolean) {
        val myTag: String?
        if (isYesColor) {
            myTag = "YES_TEXT_COLOR_TAG"
        } else {
            myTag = "NO_TEXT_COLOR_TAG"
        }
        builder = ColorPickerDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setPreferenceName(myTag)
            .setPositiveButton(getString(R.string.set), object : ColorEnvelopeListener {
                override fun onColorSelected(envelope: ColorEnvelope?, fromUser: Boolean) {
                    envelope?.let {
                        colorManager.setColor(myTag, envelope.color)
                        if (isYesColor) {
                            setYesTextColor(envelope.color)
                        } else {
                            setNoTextColor(envelope.color)
                        }

                    }
                }
            })
            .setNegativeButton(getString(R.string.exit), AddFragmentOpenColorPickDialogForTextClosure2)
            .attachAlphaSlideBar(false)
            .attachBrightnessSlideBar(true)

        // Every dialog shows the custom flag at all times and reports colors continuously; the
        // builder must be assigned before this block runs, since it reads the picker from it.
        colorPickerView = builder!!.colorPickerView
        colorPickerView!!.setFlagView(CustomFlag(context!!, R.layout.flag_view))
        colorPickerView!!.flagView.flagMode = FlagMode.ALWAYS
        colorPickerView!!.actionMode = ActionMode.ALWAYS
        colorPickerView!!.setPureColor(colorManager.getColor(myTag, ContextCompat.getColor(context!!, R.color.white)))
        builder?.show()
    }

    /**
     * Handles three targets: true or false set an answer's second gradient color, and null sets
     * the title text color.
     */
    private fun openColorPickDialogForGradient(isYesColor: Boolean?) {
        val myTag: String?
        val isAlpha: Boolean
        // Only the answer gradients get an alpha slider; the title text color stays opaque.
        isAlpha = isYesColor != null
        if (isYesColor == null) {
            myTag = "title_Text_TAG"
        } else {
            if (isYesColor) {
                myTag = "YES2_TAG"
            } else {
                myTag = "NO2_TAG"
            }
        }
        builder = ColorPickerDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setPreferenceName(myTag)
            .setPositiveButton(getString(R.string.set), object : ColorEnvelopeListener {
                override fun onColorSelected(envelope: ColorEnvelope?, fromUser: Boolean) {
                    envelope?.let {
                        // Picking a second color always switches that answer into gradient layout,
                        // which also stashes any active image.
                        colorManager.setColor(myTag, envelope.color)
                        if (isYesColor != null) {
                            if (isYesColor) {
                                setYes2Color(envelope.color) // TODO check if needed
                                setYesLayout(true)
                            } else {
                                setNo2Color(envelope.color) // TODO check if needed
                                setNoLayout(true)
                            }

                        } else {
                            setTitleTextColor(envelope.color)
                        }
                    }
                }
            })
            .setNegativeButton(getString(R.string.exit), AddFragmentOpenColorPickDialogForGradientClosure2)
            .attachAlphaSlideBar(isAlpha)
            .attachBrightnessSlideBar(true)
        colorPickerView = builder!!.colorPickerView
        colorPickerView!!.setFlagView(CustomFlag(context!!, R.layout.flag_view))
        colorPickerView!!.flagView.flagMode = FlagMode.ALWAYS
        colorPickerView!!.actionMode = ActionMode.ALWAYS
        colorPickerView!!.setPureColor(colorManager.getColor(myTag, ContextCompat.getColor(context!!, R.color.white)))
        builder?.show()
    }

    /**
     * Paints the title text and the separator text in the same color and stages it under the edit
     * or new key.
     */
    private fun setTitleTextColor(color: Int) {
        requireView().findViewById<EmojiconEditText>(R.id.addFragTitle).setTextColor(color)
        requireView().findViewById<TextView>(R.id.addFragOrText).setTextColor(color)
        requireView().findViewById<ImageView>(R.id.addFragTitleTextColorBtn).setColorFilter(color)

        if (editQuestion != null) {
            colorManager.setColor("title_Text_TAG" + editQuestion!!.id, color)
        } else {
            colorManager.setColor("title_Text_TAG", color)
        }
    }

    /**
     * Picks a background color: true for yes, false for no, null for the title; only the answers
     * get an alpha slider.
     */
    private fun openColorPickDialog(isYesColor: Boolean?) {
        val myTag: String?
        var itialColor: Int
        val isAlpha: Boolean
        isAlpha = isYesColor != null
        if (isYesColor == null) {
            myTag = "title_TAG"
        } else {
            if (isYesColor) {
                myTag = "YES_TAG"
            } else {
                myTag = "NO_TAG"
            }
        }
        builder = ColorPickerDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setPreferenceName(myTag)
            .setPositiveButton(getString(R.string.set), object : ColorEnvelopeListener {
                override fun onColorSelected(envelope: ColorEnvelope?, fromUser: Boolean) {
                    envelope?.let {
                        colorManager.setColor(myTag, envelope.color)
                        if (isYesColor != null) {
                            if (isYesColor) {
                                setYesColor(envelope.color)
                            } else {
                                setNoColor(envelope.color)
                            }
                        } else {
                            setTitleColor(envelope.color)
                        }
                    }
                }
            })
            .setNegativeButton(getString(R.string.exit), AddFragmentOpenColorPickDialogClosure2)
            .attachAlphaSlideBar(isAlpha)
            .attachBrightnessSlideBar(true)
        colorPickerView = builder!!.colorPickerView
        // init flag view
        colorPickerView!!.setFlagView(CustomFlag(context!!, R.layout.flag_view))
        colorPickerView!!.flagView.flagMode = FlagMode.ALWAYS
        colorPickerView!!.actionMode = ActionMode.ALWAYS
        // The initial color is chosen from the stored question color, the plain key or a resource
        // default, depending on edit mode and whether the stored color is 0.
        if (isYesColor != null) {
            itialColor = if (isYesColor) {
                if (editQuestion != null && editQuestion!!.yesColor != 0) {
                    colorManager.getColor(
                        "YES_TAG" + editQuestion!!.id, editQuestion!!.yesColor
                    )
                } else if (editQuestion != null) {
                    colorManager.getColor("YES_TAG", ContextCompat.getColor(context!!, R.color.green))
                } else {
                    colorManager.getColor(myTag, ContextCompat.getColor(context!!, R.color.green))
                }
            } else {
                if (editQuestion != null && editQuestion!!.noColor != 0) {
                    colorManager.getColor(
                        "NO_TAG" + editQuestion!!.id, editQuestion!!.noColor
                    )
                } else if (editQuestion != null) {
                    colorManager.getColor("NO_TAG", ContextCompat.getColor(context!!, R.color.dark_red))
                } else {
                    colorManager.getColor(myTag, ContextCompat.getColor(context!!, R.color.dark_red))
                }
            }
        } else {
            itialColor = if (editQuestion != null && editQuestion!!.titleColor != 0) {
                colorManager.getColor(
                    "title_TAG" + editQuestion!!.id, editQuestion!!.titleColor
                )
            } else if (editQuestion != null) {
                colorManager.getColor("title_TAG", ContextCompat.getColor(context!!, R.color.white))
            } else {
                colorManager.getColor(myTag, ContextCompat.getColor(context!!, R.color.white))
            }
        }

        // A color already staged under the plain tag by an earlier pick in this dialog takes
        // precedence over the initial color worked out above.
        colorPickerView!!.setPureColor(colorManager.getColor(myTag, itialColor))
        builder?.show()
    }

    /**
     * Looks up a background color under the per-id key with the question's value as fallback in
     * edit mode, or under the plain key with the given fallback otherwise.
     */
    private fun getDefaultColor(myTag: String, isYesColor: Boolean?, itialColor: Int): Int {
        val color: Int
        if (isYesColor == null) {
            color = if (editQuestion != null) {
                colorManager.getColor(
                    myTag + editQuestion!!.id, editQuestion!!.titleColor
                )
            } else {
                colorManager.getColor(myTag, itialColor)
            }
        } else {
            if (isYesColor) {
                color = if (editQuestion != null) {
                    colorManager.getColor(
                        myTag + editQuestion!!.id, editQuestion!!.yesColor
                    )
                } else {
                    colorManager.getColor(myTag, itialColor)
                }
            } else {
                color = if (editQuestion != null) {
                    colorManager.getColor(
                        myTag + editQuestion!!.id, editQuestion!!.noColor
                    )
                } else {
                    colorManager.getColor(myTag, itialColor)
                }
            }
        }
        return color
    }

    // Private Functions - UI updates:
    private fun setTitleColor(color: Int) {
        // The title background and the separator background always share one color.
        requireView().findViewById<FrameLayout>(R.id.addFragTitleColor).setBackgroundColor(color)
        requireView().findViewById<FrameLayout>(R.id.addFragOr).setBackgroundColor(color)

        requireView().findViewById<ImageView>(R.id.addFragTitleColorSelector).setColorFilter(color)

        if (editQuestion != null) {
            colorManager.setColor("title_TAG" + editQuestion!!.id, color)
        } else {
            colorManager.setColor("title_TAG", color)
        }
    }

    /**
     * Staging comes before painting, so a later getNoTextColor call returns this color.
     */
    private fun setNoTextColor(color: Int) {
        if (editQuestion != null) {
            colorManager.setColor("NO_TEXT_COLOR_TAG" + editQuestion!!.id, color)
        } else {
            colorManager.setColor("NO_TEXT_COLOR_TAG", color)
        }
        requireView().findViewById<EmojiconEditText>(R.id.addFragNoText).setTextColor(color)
        requireView().findViewById<ImageView>(R.id.addFragNoTextColorBtn).setColorFilter(color)
    }

    private fun setYesTextColor(color: Int) {
        if (editQuestion != null) {
            colorManager.setColor("YES_TEXT_COLOR_TAG" + editQuestion!!.id, color)
        } else {
            colorManager.setColor("YES_TEXT_COLOR_TAG", color)
        }
        requireView().findViewById<EmojiconEditText>(R.id.addFragYesText).setTextColor(color)
        requireView().findViewById<ImageView>(R.id.addFragYesTextColorBtn).setColorFilter(color)
    }

    /**
     * Setting a second color turns image mode off; the gradient end and selector are only
     * repainted while the gradient toggle is active.
     */
    private fun setNo2Color(color: Int) {
        isUsingNoImage = false
        if (editQuestion != null) {
            colorManager.setColor("NO2_TAG" + editQuestion!!.id, color)
        } else {
            colorManager.setColor("NO2_TAG", color)
        }
        if (requireView().findViewById<ImageView>(R.id.addFragNoGardientBtn)!!.isActivated) {
            requireView().findViewById<GradientView>(R.id.noGradientView).end = color
            requireView().findViewById<ImageView>(R.id.addFragNo2ColorSelector).setColorFilter(color)
        }

    }

    /**
     * Same as setNo2Color for the yes answer.
     */
    private fun setYes2Color(color: Int) {
        isUsingYesImage = false
        if (editQuestion != null) {
            colorManager.setColor("YES2_TAG" + editQuestion!!.id, color)
        } else {
            colorManager.setColor("YES2_TAG", color)
        }
        if (requireView().findViewById<ImageView>(R.id.addFragYesGardientBtn)!!.isActivated) {
            requireView().findViewById<GradientView>(R.id.yesGradientView).end = color
            requireView().findViewById<ImageView>(R.id.addFragYes2ColorSelector).setColorFilter(color)
        }

    }

    /**
     * Always paints the solid background; while the gradient toggle is active it also moves the
     * gradient start and calls showNoImage(false), which hides the gradient view and marks image
     * mode on.
     */
    private fun setNoColor(color: Int) {
        requireView().findViewById<FrameLayout>(R.id.addFragNoColor).setBackgroundColor(color)
        if (editQuestion != null) {
            colorManager.setColor("NO_TAG" + editQuestion!!.id, color)
        } else {
            colorManager.setColor("NO_TAG", color)
        }

        if (requireView().findViewById<ImageView>(R.id.addFragNoGardientBtn)!!.isActivated) {
            requireView().findViewById<GradientView>(R.id.noGradientView).start = color
            showNoImage(false) // Update the settings...
        }
        requireView().findViewById<ImageView>(R.id.addFragNoColorSelector).setColorFilter(color)
    }

    /**
     * Same as setNoColor for the yes answer, including the showYesImage(false) call when the
     * gradient toggle is active.
     */
    private fun setYesColor(color: Int) {
        requireView().findViewById<FrameLayout>(R.id.addFragYesColor).setBackgroundColor(color)
        if (editQuestion != null) {
            colorManager.setColor("YES_TAG" + editQuestion!!.id, color)
        } else {
            colorManager.setColor("YES_TAG", color)
        }

        if (requireView().findViewById<ImageView>(R.id.addFragYesGardientBtn)!!.isActivated) {
            requireView().findViewById<GradientView>(R.id.yesGradientView).start = color
            showYesImage(false) // Update the settings...
        }
        requireView().findViewById<ImageView>(R.id.addFragYesColorSelector).setColorFilter(color)
    }

    /**
     * Asks for confirmation before deleting; the outcome arrives later as NO_ERROR_DELETE_SUCCESS
     * or an error through handleErrors.
     */
    internal fun onDeleteClick(question: Question) {
        // Instantiate an AlertDialog.Builder with its constructor
        context?.let {
            val builder = AlertDialog.Builder(it)
            // Chain together various setter methods to set the dialog characteristics
            builder.setTitle(R.string.are_you_sure)
            builder.setMessage(getString(R.string.delete) + " " + question.title + "?")
            // Staged colors are cleared as soon as the delete is requested, without waiting for
            // the result.
            builder.setPositiveButton(android.R.string.yes) { _, _ ->
                viewModel.deleteQuestion(question)
                colorManager.clearSavedAllData()
            }
            builder.setNegativeButton(android.R.string.no, AddFragmentOnDeleteClickClosure1x1x2)
            builder.show()
        }
    }

    /**
     * Attaching to a host that does not implement AddFragmentListener throws, so the fragment
     * cannot run without a listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AddFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement AddFragmentListener")
        }
    }

    /**
     * Dropping the listener prevents callbacks to a detached host.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
        colorManager.clearSavedAllData()
    }

    // Image handling:

    fun setYesImage(
        selectedImageUrl: String,
        selectedImageUploader: String,
        userLink: String
    ) {
        // Called by the host after the image picker returns; it sets both the active URL and the
        // stash, so a later gradient round trip brings back this image.
        yesSelectedImage = selectedImageUrl
        yesSelectedImage_Temp = selectedImageUrl
        yesSelectedUploader = selectedImageUploader
        yesSelectedUploaderLink = userLink
        requireView().findViewById<GradientView>(R.id.yesGradientView).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.addFragYes2ColorBtn).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.addFragYesGradRotate).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.addFragYesImage).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.yesImagePb).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.addFragYesColor)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.transparent))
        // Marks image mode on directly instead of going through showYesImage, so the gradient
        // toggle's activated state is left untouched.
        isUsingYesImage = true

        // The progress bar stays visible until Glide reports success or failure, and a failure
        // also shows a short error toast.
        Glide.with(context!!).load(selectedImageUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    toasty.dangerToasty(context!!, getString(R.string.resource_load_fail_msg), Toast.LENGTH_SHORT, Gravity.BOTTOM)
                    requireView().findViewById<ProgressBar>(R.id.yesImagePb).visibility =
                        View.INVISIBLE
                    // Returning false lets Glide carry on with its normal handling of the target
                    // after this callback.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    requireView().findViewById<ProgressBar>(R.id.yesImagePb).visibility =
                        View.INVISIBLE
                    return false
                }
            })
            .into(requireView().findViewById(R.id.addFragYesImage))

    }

    /**
     * Same role as setYesImage for the no answer; the Glide callbacks come from a separate
     * listener object built with the context, this fragment and the URL.
     */
    fun setNoImage(
        selectedImageUrl: String,
        selectedImageUploader: String,
        userLink: String
    ) {
        noSelectedImage = selectedImageUrl
        noSelectedImage_Temp = selectedImageUrl
        noSelectedUploader = selectedImageUploader
        noSelectedUploaderLink = userLink

        requireView().findViewById<ImageView>(R.id.addFragNoImage).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.noImagePb).visibility = View.VISIBLE
        requireView().findViewById<GradientView>(R.id.noGradientView).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.addFragNo2ColorBtn).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.addFragNoGradRotate).visibility = View.GONE
        isUsingNoImage = true
        // All view work that needs a context is skipped if the fragment is no longer attached.
        context?.let {
            requireView().findViewById<FrameLayout>(R.id.addFragNoColor)
                .setBackgroundColor(ContextCompat.getColor(it, R.color.transparent))
            Glide.with(it).load(selectedImageUrl)
                .listener(AddFragmentSetNoImageInlinedLetLambda1(it, this, selectedImageUrl))
                .into(requireView().findViewById(R.id.addFragNoImage))
        }
    }

    /**
     * Clears staged colors when the view goes away, so a rebuilt view starts from the question's
     * stored values or the defaults.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        colorManager.clearSavedAllData()
    }
}
