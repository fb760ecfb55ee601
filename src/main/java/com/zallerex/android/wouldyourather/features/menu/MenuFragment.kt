/*
 * Shows the main menu: it loads a logo matching the current language and wires the menu buttons.
 * Most taps are passed to the host activity through MenuFragmentListener, which onAttach requires
 * and onDetach clears. The language button first updates the view model's language setting, then
 * tells the host. onCreateView inflates the layout before onViewCreated runs, which is why
 * initLogo and initUi can use view!!.
 */
package com.zallerex.android.wouldyourather.features.menu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ShareCenter
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import org.koin.androidx.viewmodel.ext.android.viewModel

class MenuFragment : Fragment() {

    val viewModel: MenuViewModel by viewModel()

    /**
     * Callbacks the host activity must implement; the fragment only reports taps and leaves
     * navigation and sharing to the host.
     */
    interface MenuFragmentListener {
        fun onChangeLang()
        fun onSwipeToQuestions()
        fun onSwipeToQuizzes()
        fun onShareThisAppClick()
    }

    /**
     * Set only between onAttach and onDetach; click handlers call it with ?. so a tap while
     * detached does nothing.
     */
    private var listener: MenuFragmentListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLogo()
        initUi()
    }

    private fun initLogo() {
        // Skipped entirely when the fragment has no context.
        context?.let {
            // Both branches load into the same appLogo view; only the drawable differs.
            if (viewModel.isInHebrew()) {
                (Glide.with(it)
                    .load(R.drawable.logo_he)
                    .into(view!!.findViewById<ImageView>(R.id.appLogo))
                    )
            } else {
                (Glide.with(it)
                    .load(R.drawable.logo_eng)
                    .into(view!!.findViewById<ImageView>(R.id.appLogo))
                    )
            }
        }

    }

    private fun initUi() {
        // Gives all five clickable views the shrink effect before their click listeners are set.
        ClickShrinkHelper.applyClickShrink(
            view!!.findViewById<TextView>(R.id.menuFragShowQuestionsBtn),
            view!!.findViewById<TextView>(R.id.menuFragShowQuizsBtn) ,
            view!!.findViewById<TextView>(R.id.menuFragChangeLang) ,
            view!!.findViewById<TextView>(R.id.menuShareApp),
            view!!.findViewById<LottieAnimationView>(R.id.developerLink)
        )

        view!!.findViewById<TextView>(R.id.menuFragShowQuestionsBtn)
            .setOnClickListener {
                listener?.onSwipeToQuestions()
            }
        view!!.findViewById<TextView>(R.id.menuFragShowQuizsBtn)
            .setOnClickListener {
                listener?.onSwipeToQuizzes()
            }
        view!!.findViewById<TextView>(R.id.menuFragChangeLang)
                .setOnClickListener {
                    // The language property is updated before the host callback, so onChangeLang
                    // runs after the change.
                    viewModel.setUserLangProperty(context!!)
                    listener?.onChangeLang()
                }
        view!!.findViewById<TextView>(R.id.menuShareApp).setOnClickListener {
            listener?.onShareThisAppClick()
        }
        view!!.findViewById<LottieAnimationView>(R.id.developerLink).setOnClickListener {
            context?.let { ctx -> ShareCenter.openDeveloperPage(ctx) }
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // framework.
        return inflater.inflate(R.layout.menu_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host does not implement the listener, rather than ignoring
        // taps later.
        listener = if (context is MenuFragmentListener) {
            context
        } else {
            throw RuntimeException("$context must implement MenuFragmentListener")
        }
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }

}
