/*
 * Runs the screen for creating or editing a quiz: a RecyclerView driven by AddQuizAdapter shows
 * the editor, and the adapter calls back into this fragment for clicks, messages, scrolling and
 * color picks. Category loading, upload, update and delete go through QuizAddViewModel, whose
 * progress, category and error LiveData are observed and turned into host callbacks, adapter
 * updates or toasts. Image picking, sharing, playing and closing the editor are passed to the host
 * Context, which must implement QuizAddFragmentListener. Launch arguments are read in onCreate
 * before the adapter is built, and they choose edit mode (a Quiz), a preset category or a preset
 * title. Picked colors are stored in ColorPickerPreferenceManager, which is cleared when the
 * screen starts and again on teardown.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_add

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.prathameshmore.toastylibrary.Toasty
import com.skydoves.colorpickerview.ActionMode
import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.flag.FlagMode
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import com.skydoves.colorpickerview.preference.ColorPickerPreferenceManager
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.custom_views.CustomFlag
import com.zallerex.android.wouldyourather.models.Quiz
import com.zallerex.android.wouldyourather.models.Result
import kotlinx.android.synthetic.main.quiz_add_fragment.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class QuizAddFragment : Fragment(), AddQuizAdapter.AddQuizAdapterListener {
    /**
     * Assigned in initRecycler during onViewCreated, so setImage, setResult and handleCategoryList
     * must not run before the view exists.
     */
    private lateinit var adapter: AddQuizAdapter
    /**
     * Set in onAttach and nulled in onDetach, so every forward through it uses a safe call and is
     * skipped while the fragment is detached.
     */
    private var listener: QuizAddFragmentListener? = null

    /**
     * Obtained through Koin's viewModel() delegate and created on first access.
     */
    val viewModel: QuizAddViewModel by viewModel()
    private lateinit var toasty: Toasty

    /**
     * Both hold the most recently opened color dialog and are replaced each time
     * openColorPickDialog runs.
     */
    private var builder: ColorPickerDialog.Builder? = null
    private var colorPickerView: ColorPickerView? = null
    private var colorManager: ColorPickerPreferenceManager? = null

    /**
     * The three image fields and isUsingImage are written together, only in setImage.
     */
    private var selectedImage: String? = null
    private lateinit var selectedImageUploader: String
    private lateinit var selectedImageUploaderLink: String

    private var isUsingImage: Boolean = false;

    /**
     * Non-null means edit mode (see isEditMode), and setResult writes into its results.
     */
    private var quiz: Quiz? = null
    private var categoryTitle: String? = null
    private var freeText: String? = null

    companion object {
        @JvmStatic
        fun newInstance(quiz: Quiz) = QuizAddFragment().apply {
            arguments = Bundle().apply {
                putSerializable("SHOW_QUIZ_EDIT_MODE", quiz)
            }
        }

        fun newInstance() = QuizAddFragment()

        @JvmStatic
        fun newInstance(categoryTitle: String) = QuizAddFragment().apply {
            arguments = Bundle().apply {
                putString("START_QUIZ_WITH_CATEGORY_TAG", categoryTitle)
            }
        }
        @JvmStatic
        fun newInstanceWithTitle(freeText: String) = QuizAddFragment().apply {
            arguments = Bundle().apply {
                putString("START_QUIZ_WITH_TITLE_TAG", freeText)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key yields null, so only the value this fragment was launched with is set
            // and the other two stay null.
            quiz = it.getSerializable("SHOW_QUIZ_EDIT_MODE") as Quiz?
            categoryTitle = it.getString("START_QUIZ_WITH_CATEGORY_TAG")
            freeText = it.getString("START_QUIZ_WITH_TITLE_TAG")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.quiz_add_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before the first category list reaches handleCategoryList. The
        // observers fire only once the view lifecycle is started, which is after initUi has
        // created toasty.
        initObservers()
        initRecycler()
        initUi()

        // The fetched list arrives through categoriesData and is passed to the adapter.
        viewModel.fetchCategoryList()

    }

    private fun initObservers(){
        viewModel.progressData.observe(viewLifecycleOwner, Observer<Boolean> { isLoading ->
            handleProgressBar(isLoading)
        })

        viewModel.categoriesData.observe(viewLifecycleOwner, Observer<List<String>> { categoryList ->
            handleCategoryList(categoryList)
        })

        viewModel.errorEvent.observe(viewLifecycleOwner, Observer<QuizAddViewModel.ErrorEvent> { error ->
            handleErrors(error)
        })
    }

    /**
     * CANCELED_ERROR and CONNECTION_FAILED_ERROR show warning toasts, and UNKNOWN_ERROR shows the
     * no-category-list text. CALL_COMPLETED asks the host to close the editor, while NO_ERROR and
     * null do nothing.
     */
    private fun handleErrors(error: QuizAddViewModel.ErrorEvent?) {
        error?.also {
            when (it) {
                QuizAddViewModel.ErrorEvent.CANCELED_ERROR -> {
                    showMessage(getString (R.string.error_msg_canceled), false)
                }
                QuizAddViewModel.ErrorEvent.CONNECTION_FAILED_ERROR -> {
                    showMessage(getString (R.string.error_msg_connection_failed), false)
                }
                QuizAddViewModel.ErrorEvent.UNKNOWN_ERROR -> {
                    toasty.primaryToasty(context, getString(R.string.no_category_list), Toast.LENGTH_SHORT, Gravity.BOTTOM)
                }
                QuizAddViewModel.ErrorEvent.NO_ERROR -> {
                }
                QuizAddViewModel.ErrorEvent.CALL_COMPLETED -> {
                    listener?.closeEditorScreen()
                }
            }
        }
    }

    /**
     * A null value is ignored, so the host only hears explicit true or false.
     */
    private fun handleProgressBar(loading: Boolean?) {
        loading?.also {
            listener?.onProgress(it)
        }
    }

    private fun handleCategoryList(categoryList: List<String>?) {
        categoryList?.also {
            adapter.setCategoryList(it)
        }
    }

    private fun initUi() {
        toasty = Toasty(context)

        //create color manager
        colorManager = ColorPickerPreferenceManager.getInstance(context)
        //clear all saved data
        colorManager?.clearSavedAllData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener makes attachment fail at once with a
        // RuntimeException.
        if (context is QuizAddFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement QuizAddFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun initRecycler() {
        quizAddFragRecycler.layoutManager = LinearLayoutManager(context)
        // The adapter receives the launch values, at most one of which is non-null unless state is
        // set elsewhere.
        adapter = AddQuizAdapter(this, quiz, categoryTitle, freeText)

        val dividerItemDecoration = DividerItemDecoration(context,  DividerItemDecoration.VERTICAL)
        // The custom divider is applied only if the drawable resolves, and otherwise the
        // decoration keeps its default drawable.
        ContextCompat.getDrawable(quizAddFragRecycler.context, R.drawable.divider)?.let {
            dividerItemDecoration.setDrawable(it)
        }
        quizAddFragRecycler.addItemDecoration(dividerItemDecoration);
        quizAddFragRecycler.adapter = adapter
    }

    override fun onImageClick() {
        listener?.openImagePicker()
    }

    /**
     * Called by the host with the picked image after openImagePicker, and the values are forwarded
     * to the adapter for display.
     */
    fun setImage(imageUrl: String, imageUploader: String, userLink: String) {
        selectedImage = imageUrl
        selectedImageUploader = imageUploader
        selectedImageUploaderLink = userLink
        isUsingImage = true

        adapter.setSelectedImage(imageUrl, selectedImageUploader, selectedImageUploaderLink)
    }

    override fun smoothScrollToPosition(position: Int) {
        // The scroll is posted to the calling thread's looper and runs 120 ms later instead of
        // immediately.
        Handler().postDelayed({
            quizAddFragRecycler.smoothScrollToPosition(position)
        }, 120)
    }

    override fun onSetResult(result: Result){
        listener?.onSetResult(result)
    }

    override fun onDeleteClick(quiz: Quiz) {
        showDeleteConfirmationDialog(quiz)
    }

    override fun onPlayQuiz(quiz: Quiz) {
        listener?.onPlayQuiz(quiz)
    }

    override fun onShareQuiz(quiz: Quiz) {
        // Only the quiz id is passed to the host.
        listener?.onShareQuiz(quiz.id)
    }

    private fun showDeleteConfirmationDialog(quiz: Quiz) {
        // No dialog appears without a context. Confirming hands the quiz to the view model, and
        // cancelling only dismisses the dialog.
        context?.let {
            val builder = AlertDialog.Builder(it)
            with (builder) {
                setTitle(R.string.are_you_sure)
                setMessage(R.string.quiz_confirmation_dialog_text)
                setPositiveButton(R.string.delete,
                        DialogInterface.OnClickListener { dialog, which ->
                            viewModel.onDeleteClick(quiz)
                        })
                setNegativeButton(android.R.string.no,
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                        })
                show()
            }
        }
    }

    override fun showMessage(message: String, isSuccess: Boolean?) {
        // true gives a success toast, false a warning, and null a neutral info toast.
        when {
            isSuccess == true -> {
                toasty.successToasty(context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM)
            }
            isSuccess == false -> {
                toasty.warningToasty(context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM)
            }
            else -> {//neutral
                toasty.infoToasty(context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM)
            }
        }
    }

    override fun onUploadClick(quiz: Quiz) {
        viewModel.onUploadClick(quiz)
    }

    override fun onUpdateClick(quiz: Quiz) {
        viewModel.onUpdateClick(quiz)
    }

    override fun openColorPickDialog(isFirstColor: Boolean?) {
        // The preference key depends on the slot: null uses "a", true uses "b" and false uses "c".
        // For example, opening with false reads and later saves the color under "c", so reopening
        // the same slot shows the last color picked for it.
        var sharedPrefName = "a"
        if (isFirstColor != null) {
            if (isFirstColor) {
                sharedPrefName = "b"
            } else {
                sharedPrefName = "c"
            }
        }

        //create dialog builder
        builder = ColorPickerDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setPreferenceName(sharedPrefName)
                .setPositiveButton(getString(R.string.set),
                        object : ColorEnvelopeListener {
                            override fun onColorSelected(envelope: ColorEnvelope?, fromUser: Boolean) {
                                // A null envelope is ignored. Otherwise the adapter gets the color
                                // together with the same slot flag, and the color is saved under
                                // this slot's key.
                                envelope?.let {
                                    adapter.setSelectedColor(it.color, isFirstColor)
                                    colorManager?.setColor(sharedPrefName, it.color)
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.exit),
                        DialogInterface.OnClickListener { dialogInterface, which ->
                            dialogInterface.dismiss()
                        })
                .attachAlphaSlideBar(false)
                .attachBrightnessSlideBar(true)

        // builder was just assigned, so the assertion holds, but context!! throws if the fragment
        // has been detached.
        colorPickerView = builder!!.colorPickerView
        colorPickerView!!.setFlagView(CustomFlag(context!!, R.layout.flag_view))
        val flagView = colorPickerView!!.flagView
        flagView.setFlagMode(FlagMode.ALWAYS)
        colorPickerView!!.setActionMode(ActionMode.ALWAYS)

        //get preset color from shared pref
        colorPickerView!!.setPureColor(colorManager!!.getColor(sharedPrefName, ContextCompat.getColor(context!!, R.color.white)))

        builder?.show()
    }

    override fun onDestroy() {
        super.onDestroy()

        //clear all saved data
        colorManager?.clearSavedAllData()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Saved colors are wiped on both view and fragment teardown, so picks never carry over to
        // a later screen.
        colorManager?.clearSavedAllData()
    }

    fun isEditMode(): Boolean {
        return quiz != null
    }

    fun setResult(result: Result) {
        // result.id converted to Int is used as the index into results and must fall inside the
        // list. With no quiz nothing is stored, but the adapter is still updated.
        quiz?.results?.set(result.id.toInt(), result)
        adapter.setSelectedResult(result)
    }

    /**
     * The contract the hosting Context must fulfil, as enforced in onAttach.
     */
    interface QuizAddFragmentListener {
        fun openImagePicker()
        fun closeEditorScreen()
        fun onProgress(loading: Boolean)
        fun onSetResult(result: Result)
        fun onShareQuiz(quiz: String)
        fun onPlayQuiz(quiz: Quiz)
    }
}
