/*
 * Shows a dialog where the user enters a question title and two answer texts, then hands them to
 * QuickSendQuestionViewModel for upload. Arguments are read in onCreate, and observers and UI are
 * wired in onViewCreated because both need the inflated view. The view model's progress flag,
 * result event and uploaded question are observed here and passed on to the host through
 * QuickSendQuestionDialogFragmentListener. The host must implement that interface or attach fails.
 * Any dismissal asks the host to finish.
 */
package com.zallerex.android.wouldyourather.features.add.quick_dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer

import com.hardik.clickshrinkeffect.applyClickShrink
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.BadWordsFilter
import com.zallerex.android.wouldyourather.models.Question

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Bundle key that newInstance writes the prefill text under and onCreate reads it back from.
 */
private const val EXTRA_TEXT = "param1"

/**
 * A simple [Fragment] subclass.
 * Use the [QuickSendQuestionDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class QuickSendQuestionDialogFragment : DialogFragment() {
    /**
     * Prefill text for the title field; it is null when no argument was given or null was passed.
     */
    private var extraText: String? = null
    private var isEdited = false
    /**
     * The host, set in onAttach and cleared in onDetach, so every call uses ?. and is silently
     * dropped while detached.
     */
    private var listener: QuickSendQuestionDialogFragmentListener? = null
    val viewModel: QuickSendQuestionViewModel by viewModel()

    /**
     * Copies the argument into extraText before the view exists, so initUi can use it later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            extraText = it.getString(EXTRA_TEXT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both steps call requireView(), so they must run here and not in onCreate.
        initObservers()
        initUi()
    }

    private fun initObservers() {
        // Observing with viewLifecycleOwner stops delivery once the dialog's view is destroyed.
        viewModel.errorEvent.observe(viewLifecycleOwner, object : Observer<QuickSendQuestionViewModel.ErrorEvent?> {
            override fun onChanged(t: QuickSendQuestionViewModel.ErrorEvent?) {
                handleErrors(t)
            }

        })

        viewModel.progressData.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(t: Boolean?) {
                handleLoading(t)
            }
        })

        viewModel.newQuestionData.observe(viewLifecycleOwner, object : Observer<Question?> {
            override fun onChanged(t: Question?) {
                handleQuestionUploaded(t)
            }
        })

    }

    /**
     * The host is told first; dismissal follows after a 120 ms delay, and it in turn triggers
     * onDismiss and the host's finish(). A null question does nothing.
     */
    private fun handleQuestionUploaded(question: Question?) {
        question?.let { q->
            listener?.onQuestionUploaded(q)
            Handler().postDelayed(object : Runnable{
                override fun run() {
                    dismiss()
                }
            }, 120)
        }

    }

    /**
     * The boolean tells the host whether the message reports success, and NO_ERROR is the success
     * case. A null event shows nothing.
     */
    private fun handleErrors(t: QuickSendQuestionViewModel.ErrorEvent?) {
        when(t) {
            QuickSendQuestionViewModel.ErrorEvent.CANCELED_ERROR-> {
                listener?.showMessage(getString(R.string.error_msg_canceled), false)
            }
            QuickSendQuestionViewModel.ErrorEvent.CONNECTION_FAILED_ERROR-> {
                listener?.showMessage(getString(R.string.error_msg_connection_failed), false)
            }
            QuickSendQuestionViewModel.ErrorEvent.UNKNOWN_ERROR-> {
                listener?.showMessage(getString(R.string.error_msg_unknown), false)
            }
            QuickSendQuestionViewModel.ErrorEvent.NO_ERROR-> {
                listener?.showMessage(getString(R.string.upload_success), true)
            }
            null -> {}
        }
    }

    /**
     * A null flag leaves the overlay's visibility unchanged.
     */
    private fun handleLoading(t: Boolean?) {
        t?.let {
            if (t) {
                requireView().findViewById<FrameLayout>(R.id.quickDialogPb).visibility = View.VISIBLE
            } else {
                requireView().findViewById<FrameLayout>(R.id.quickDialogPb).visibility = View.GONE
            }
        }
    }

    private fun initUi() {
        // The prefill goes through the same word filter as typed text, so a censored title is
        // shown from the start.
        if (extraText.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.quickDialogTitle).setText("")
        } else {
            requireView().findViewById<EditText>(R.id.quickDialogTitle).setText(BadWordsFilter.getCensoredSentence(extraText!!))
        }

        val uploadBtn = requireView().findViewById<TextView>(R.id.quickDialogUploadBtn)
        uploadBtn.applyClickShrink()
        // The fields are read when the button is clicked, not when the UI is set up, so the latest
        // edits are sent, each censored separately.
        requireView().findViewById<TextView>(R.id.quickDialogUploadBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var title = requireView().findViewById<EditText>(R.id.quickDialogTitle).text.toString()
                title = BadWordsFilter.getCensoredSentence(title)

                var yesText = requireView().findViewById<EditText>(R.id.quickDialogYesText).text.toString()
                yesText = BadWordsFilter.getCensoredSentence(yesText)

                var noText = requireView().findViewById<EditText>(R.id.quickDialogNoText).text.toString()
                noText = BadWordsFilter.getCensoredSentence(noText)

                onUploadClick(title, yesText, noText)
            }

        })
    }

    /**
     * Only the title is required; empty answer texts are still uploaded. An empty title triggers
     * no upload and sends the host a prompt with a null success flag.
     */
    private fun onUploadClick(title: String, yesText: String, noText: String) {
        if (title.isNotEmpty()) {
            viewModel.uploadQuestion(title, yesText, noText)
        } else {
            listener?.showMessage(getString(R.string.form_be_creative), null)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // transparent window background for the dialog
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_quick_send_question_dialog, container, false)
    }

    /**
     * Throws when the context does not implement the listener, which makes the host contract
     * mandatory.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is QuickSendQuestionDialogFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement QuickSendQuestionDialogFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Runs for every dismissal, whether after an upload or when the user cancels, so the host
     * always finishes together with the dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.finish()
    }

    interface QuickSendQuestionDialogFragmentListener {
        fun onQuestionUploaded(question: Question)
        fun showMessage(message: String, isSuccess: Boolean?)
        fun finish()
    }

    companion object {
        /**
         * Exposes the factory as a static method to Java callers.
         */
        @JvmStatic
        fun newInstance(extraText: String?) =
            QuickSendQuestionDialogFragment().apply {
                // A null extraText is stored as null, which initUi then treats as an empty title.
                arguments = Bundle().apply {
                    putString(EXTRA_TEXT, extraText)
                }
            }
    }
}
