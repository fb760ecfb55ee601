/*
 * Shows a finished result read-only: its title and text, its GIF, and a sound chosen by the
 * result's id. The Result arrives through the fragment arguments. The finish and share buttons
 * forward that same object to the host listener. The sound player is created in initUi only when a
 * context exists. onDestroy fades the sound and releases the player after a delay, and skips this
 * when no player was created.
 */
package com.zallerex.android.wouldyourather.features.quizzes.results

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.MediaPlayer
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import com.zallerex.android.wouldyourather.models.Result

/**
 * Arguments key, private to this file.
 */
private const val RESULT = "RESULT"

class ShowQuizResultFragment : Fragment() {
    private var result: Result? = null
    /**
     * Attached host, held between onAttach and onDetach.
     */
    private var listener: ShowQuizResultFragmentListener? = null
    /**
     * Assigned only inside initUi's context block. That is why onDestroy checks whether it has
     * been initialized.
     */
    private lateinit var mediaPlayer: MediaPlayer

    companion object {
        @JvmStatic
        fun newInstance(result: Result) = ShowQuizResultFragment().apply {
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
        initClicks()
        initUi()
    }

    private fun initClicks() {
        requireView().findViewById<TextView>(R.id.showQuizResultSubmitBtn).setOnClickListener {
            // Both buttons do nothing while result is null.
            result?.apply {
                listener?.onFinishClick(this)
            }
        }
        requireView().findViewById<TextView>(R.id.showQuizResultShareBtn).setOnClickListener {
            result?.apply {
                listener?.onShareResult(this)
            }
        }
    }

    private fun initUi() {
        // Only the finish button gets the shrink effect, not share.
        ClickShrinkHelper.applyClickShrink(requireView().findViewById<TextView>(R.id.showQuizResultSubmitBtn))

        result?.apply {
            requireView().findViewById<TextView>(R.id.showQuizResultTitle).text = title

            requireView().findViewById<TextView>(R.id.showQuizResultText).text = text

            // Without a context, neither the GIF nor the player is set up.
            context?.let {
                Glide.with(it)
                    .asGif()
                    .load(gifUrl)
                    .apply(RequestOptions().override(1600, 533))
                    .into(requireView().findViewById<ImageView>(R.id.showQuizResultGifImage))

                // The result id picks the sound: for example "2" plays "2", and "7" plays "1".
                mediaPlayer = MediaPlayer(it, getResultSoundTag(id))
                mediaPlayer.start()
            }

        }

    }

    /**
     * Passes "0" to "3" through unchanged and maps every other id, including an empty one, to "1".
     */
    private fun getResultSoundTag(id: String): String {
        return when(id){
            "0" -> "0"
            "1" -> "1"
            "2" -> "2"
            "3" -> "3"
            else -> "1"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!::mediaPlayer.isInitialized) return   // destroyed before its view (and player) was made
        // The fade is given 800 and true. Release is posted 800 ms later, so the player is freed
        // after the fragment is already gone.
        mediaPlayer.fadeInOrOutAudio(800, true)
        // The no-argument Handler posts to the looper of the current thread, which runs onDestroy.
        Handler().postDelayed({
            mediaPlayer.destroy()
        }, 800)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_show_quiz_result, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener, or attaching throws.
        listener = context as? ShowQuizResultFragmentListener
            ?: throw RuntimeException("$context must implement ShowQuizResultFragmentListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Both callbacks receive the Result read from the arguments.
     */
    interface ShowQuizResultFragmentListener {
        fun onFinishClick(result: Result)
        fun onShareResult(result: Result)
    }

}
