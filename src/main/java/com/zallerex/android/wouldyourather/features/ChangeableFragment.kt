/*
 * Hosts one child fragment in a container, above a bottom bar whose menu and next buttons forward
 * clicks to that child. A caller can preset the child through the secondary constructor.
 * Otherwise, once the activity is created, a MainFragment tagged "main_fragment" is shown. The
 * button listeners read shownFrag at click time, so they always act on the child most recently
 * committed by showFragment.
 */
package com.zallerex.android.wouldyourather.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import com.zallerex.android.wouldyourather.features.main.MainFragment
import com.zallerex.android.wouldyourather.features.my_questions.MyQuestionsFragment
import kotlinx.android.synthetic.main.fragment_changeable.view.*

class ChangeableFragment() : Fragment() {

    var shownFrag: Fragment? = null
    var fragTag: String? = null

    // The values are kept only in fields, so a fragment rebuilt by the system through the no-arg
    // constructor falls back to MainFragment.
    constructor(
        shownFrag: Fragment?,
        fragTag: String?
    ) : this() {
        this.shownFrag = shownFrag
        this.fragTag = fragTag
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_changeable, container, false)
    }

    // This runs after onViewCreated, so the container already exists when showFragment checks for
    // it.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (shownFrag == null) {
            shownFrag = MainFragment.newInstance(null)
            fragTag = "main_fragment"
        }
        showFragment(shownFrag!!, fragTag!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    private fun initUi() {
        ClickShrinkHelper.applyClickShrink(
            view!!.changeableFragMenuButton,
            view!!.changeableFragNextButton
        )
        view!!.changeableFragMenuButton.setOnClickListener {
            // Only these two child types react; any other child makes the click do nothing.
            if (shownFrag is MainFragment)
                (shownFrag as MainFragment).onMenuButtonClicked()
            else if (shownFrag is MyQuestionsFragment)
                (shownFrag as MyQuestionsFragment).onMenuButtonClicked()
        }

        view!!.changeableFragNextButton.setOnClickListener {
            if (shownFrag is MainFragment)
                (shownFrag as MainFragment).onNextButtonClicked()
            else if (shownFrag is MyQuestionsFragment)
                (shownFrag as MyQuestionsFragment).onNextButtonClicked()

        }
    }


    fun showFragment(
        fragment: Fragment,
        tag: String
    ) {
        // Before the view exists the call does nothing, and shownFrag keeps its old value.
        if (view?.findViewById<FrameLayout>(R.id.changeableFragment) != null) {
            // anim_in plays on entry and anim_out on pop exit, while the zeros mean no animation
            // for the exit and pop-enter cases.
            childFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.anim_in,
                    0,
                    0,
                    R.anim.anim_out
                )
                .replace(R.id.changeableFragment, fragment, tag)
                .commit()
            // Save current fragment
            shownFrag = fragment
        }
    }

    fun getShownFragment(): Fragment? {
        return shownFrag
    }

    fun setMenuButtonText(text: String) {
        // This throws if the view is gone, whereas setBottomBarVisibility ignores a missing view.
        view!!.changeableFragMenuButtonText?.text = text
    }

    fun setBottomBarVisibility(isVisible: Boolean) {
        view?.changeableFragBottomMenus?.run {
            if (isVisible)
                visibility = View.VISIBLE
            else
                visibility = View.GONE
        }
    }

}
