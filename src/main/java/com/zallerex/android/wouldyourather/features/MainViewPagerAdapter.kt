/*
 * Supplies the three pages of a ViewPager2: the menu at position 0, a ChangeableFragment at 1 and
 * the quiz list at 2. The middle page is cached in middleFrag, so setMiddleFragment,
 * setMenuButtonText and setBottomBarVisibility reach the same instance the pager shows. The last
 * two do nothing until that page exists, while setMiddleFragment creates it if needed.
 */
package com.zallerex.android.wouldyourather.features

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.zallerex.android.wouldyourather.features.main.MainFragment
import com.zallerex.android.wouldyourather.features.menu.MenuFragment
import com.zallerex.android.wouldyourather.features.quizzes.quiz_list.QuizzesFragment

class MainViewPagerAdapter(private val fm: FragmentManager, val lifecycle: Lifecycle) :
    FragmentStateAdapter(fm, lifecycle) {

    // a recreated activity gets the middle page back from the fragment manager (tag "f" + item id), not from createFragment
    var middleFrag: ChangeableFragment? = null
        get() = field ?: (fm.findFragmentByTag("f1") as ChangeableFragment?)?.also { field = it }

    override fun getItemCount(): Int {
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        when (position) {
            0 -> return MenuFragment()
            1 -> {
                // Reuse the cached instance, so content set through setMiddleFragment before the
                // pager asked for this page is not lost.
                if (middleFrag == null) {
                    middleFrag = ChangeableFragment()
                }
                return middleFrag!!
            }
            2 -> return QuizzesFragment.newInstance()
        }

        // Only reached for a position other than 0, 1 or 2, which getItemCount never allows.
        return MainFragment.newInstance(null)
    }

    fun setMiddleFragment(frag: Fragment, tag: String) {
        if (middleFrag == null) {
            middleFrag = ChangeableFragment(frag, tag)
        }

        // An existing middle page with nothing shown yet first gets frag and tag stored as its
        // content, then showFragment runs for every caller.
        if (middleFrag?.getShownFragment() == null) {
            middleFrag!!.shownFrag = frag
            middleFrag!!.fragTag = tag
        }

        middleFrag?.showFragment(frag, tag)
    }

    fun setMenuButtonText(text: String) {
        middleFrag?.setMenuButtonText(text)
    }

    fun setBottomBarVisibility(visible: Boolean) {
        middleFrag?.setBottomBarVisibility(visible)
    }

}
