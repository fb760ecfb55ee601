/*
 * Lets the user edit a quiz result's title, text and GIF inside a host activity, changing one
 * shared Result object in place. newInstance puts the Result into the arguments and onCreate reads
 * it back. The text watchers copy each edit straight into that object, and initUi then fills the
 * fields from it. Submit and back both run saveResult, which either reports missing data or hands
 * the edited object to the host. The GIF picker is opened through the host, which sends the chosen
 * URL back through onSelectGif.
 */
package com.zallerex.android.wouldyourather.features.quizzes.results

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import com.zallerex.android.wouldyourather.models.Result

/**
 * Bundle key used by both newInstance and onCreate. It is private to this file, so the same text
 * in ShowQuizResultFragment does not clash.
 */
private const val RESULT = "RESULT"

class AddQuizResultFragment : Fragment() {
    /**
     * Stays null until onCreate reads the arguments. While it is null, every watcher, prefill and
     * save step does nothing.
     */
    private var result: Result? = null
    /**
     * Set in onAttach and cleared in onDetach, so button clicks after detaching reach no one.
     */
    private var listener: AddQuizResultFragmentListener? = null


    companion object {
        @JvmStatic
        fun newInstance(result: Result) = AddQuizResultFragment().apply {
            arguments = Bundle().apply {
                putSerializable(RESULT, result)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            result = args.getSerializable(RESULT) as Result
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindUi runs first, so the setText calls in initUi also trigger the watchers, which write
        // the same strings back into result.
        bindUi()
        initUi()
    }

    private fun bindUi() {
        // Only afterTextChanged does work. It replaces the whole title with the current field text
        // on every keystroke.
        requireView().findViewById<EditText>(R.id.resultTitle).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                result?.apply {
                    title = s.toString()
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<EditText>(R.id.resultText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                result?.apply {
                    text = s.toString()
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<TextView>(R.id.addQuizResultGifBtn).setOnClickListener {
            listener?.onOpenGifKeyboardClicked()
        }

        requireView().findViewById<TextView>(R.id.addQuizResultSubmitBtn).setOnClickListener {
            saveResult()
        }
    }

    private fun initUi() {
        ClickShrinkHelper.applyClickShrink(
            requireView().findViewById<TextView>(R.id.addQuizResultGifBtn),
            requireView().findViewById<TextView>(R.id.addQuizResultSubmitBtn)
        )

        // Empty values are skipped, so blank fields keep their layout hints.
        result?.apply {
            if (title.isNotEmpty()) {
                requireView().findViewById<EditText>(R.id.resultTitle).setText(title)
            }

            if (text.isNotEmpty()) {
                requireView().findViewById<EditText>(R.id.resultText).setText(text)
            }

            if (gifUrl.isNotEmpty()) {
                // Prefilling goes through onSelectGif, which reassigns the same URL before loading
                // it.
                onSelectGif(gifUrl)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_quiz_result, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener makes the safe cast return null, and the
        // elvis then throws during attach.
        listener = context as? AddQuizResultFragmentListener
            ?: throw RuntimeException("$context must implement AddQuizResultFragmentListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    fun onBackPressed() {
        saveResult()
    }

    /**
     * Shared by the submit button and back press, so neither one closes the screen directly. Only
     * empty strings block a save: a title of " " passes isEmpty and is submitted. The GIF is
     * optional.
     */
    private fun saveResult(){
        result?.apply{
            if(title.isEmpty() || text.isEmpty()){
                listener?.onMissingInformation()
            }
            else{
                listener?.onSubmitClick(this)
            }
        }
    }

    interface AddQuizResultFragmentListener {
        fun onOpenGifKeyboardClicked()
        fun onSubmitClick(result: Result)
        fun onMissingInformation()
    }

    /**
     * Called by the host after the picker returns. The URL is stored before the context check, so
     * it is kept even when there is no context to display it.
     */
    fun onSelectGif(gifUrl: String) {
        result?.apply{
            this.gifUrl = gifUrl

            // The bare return leaves onSelectGif itself. The image is requested at 1600x533, with
            // the ic_gif drawable shown until it loads.
            Glide.with(context?:return)
                .asGif()
                .load(gifUrl)
                .apply(RequestOptions().override(1600,533))
                .placeholder(R.drawable.ic_gif)
                .into(requireView().findViewById<ImageView>(R.id.addQuizResultGifImage))
        }

    }
}
