/*
 * Hosts the app's main screen: a three-page ViewPager2 whose middle page is swapped between the
 * question feed and the user's question list, with the status and navigation bar colours following
 * the shown page. Launch and later intents both go through onNewIntent, which sends deep links,
 * shared text and plain launches to the right page or activity. Fragments report back through the
 * listener interfaces, and this class turns those calls into page changes, bar colours and new
 * QuizActivity or QuestionActivity screens. Questions added or edited in QuestionActivity return
 * through onActivityResult and are shown in a fresh main fragment.
 */
package com.zallerex.android.wouldyourather.features

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.emmanuelkehinde.shutdown.Shutdown
import com.kobakei.ratethisapp.RateThisApp
import com.prathameshmore.toastylibrary.Toasty
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.Constants
import com.zallerex.android.wouldyourather.common.ShareCenter
import com.zallerex.android.wouldyourather.common.ui.AndroidBarsManager
import com.zallerex.android.wouldyourather.common.ui.InteractiveCenter
import com.zallerex.android.wouldyourather.common.ui.KeyboardUtil
import com.zallerex.android.wouldyourather.common.ui.ShareableActivity
import com.zallerex.android.wouldyourather.features.add.QuestionActivity
import com.zallerex.android.wouldyourather.features.main.MainFragment
import com.zallerex.android.wouldyourather.features.menu.MenuFragment
import com.zallerex.android.wouldyourather.features.my_questions.MyQuestionsFragment
import com.zallerex.android.wouldyourather.features.quizzes.QuizActivity
import com.zallerex.android.wouldyourather.features.quizzes.quiz_list.QuizzesFragment
import com.zallerex.android.wouldyourather.models.Question
import com.zallerex.android.wouldyourather.models.Quiz

/**
 * Request code matched in onRequestPermissionsResult to pass storage permission results to
 * InteractiveCenter.
 */
const val STORAGE_PERMISSION_CODE = 420

class MainActivity : ShareableActivity(),
        MainFragment.MainFragmentListener,
        QuizzesFragment.QuizzesFragmentListener,
        MyQuestionsFragment.MyQuestionsFragmentListener,
        MenuFragment.MenuFragmentListener {


    private var waitingForYesResult: Boolean? = null
    private lateinit var toasty: Toasty
    /**
     * Created in initViewPager during onCreate; every method that swaps the middle page or changes
     * the bottom bar uses it, so none of them may run before that.
     */
    private lateinit var viewPagerAdapter: MainViewPagerAdapter

    ///////////////////////////////////////////////////////////////////////////
    // init
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        initViewPager()
        initUtilities()

        // Routes the launch intent through the same branches as later intents, so a deep link or
        // shared text that starts the app is handled like one that arrives while it runs.
        onNewIntent(intent)
    }

    private fun initViewPager() {
        viewPagerAdapter = MainViewPagerAdapter(supportFragmentManager, lifecycle)
        val viewPager = findViewById<ViewPager2>(R.id.mainActViewPager)
        viewPager.adapter = viewPagerAdapter
        // With a limit of 3, all three pages stay attached when off screen, so their fragments
        // keep their state while the user swipes.
        findViewById<ViewPager2>(R.id.mainActViewPager).offscreenPageLimit = 3
        findViewById<ViewPager2>(R.id.mainActViewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){

            override fun onPageSelected(position: Int) {
                onPage(position)
            }
            }

        )
        (findViewById<ViewPager2>(R.id.mainActViewPager).getChildAt(0) as RecyclerView).overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        // Starts on page 0, which matches the darker_blue bar colour set in initUtilities.
        findViewById<ViewPager2>(R.id.mainActViewPager).setCurrentItem(0, true)
    }
    
    /**
     * Sets the bar colours for the selected page: page 0 darker_blue, page 1 pinkish with a
     * colorPrimaryDark navigation bar, page 2 grey_40. Any other position leaves the colours
     * unchanged.
     */
    fun onPage(position: Int) {

        when(position) {
            0 -> AndroidBarsManager.setColor(window, ContextCompat.getColor(this, R.color.darker_blue))
            1 -> AndroidBarsManager.setColor(window, ContextCompat.getColor(this, R.color.pinkish), ContextCompat.getColor(this, R.color.colorPrimaryDark))
            2 -> AndroidBarsManager.setColor(window, ContextCompat.getColor(this, R.color.grey_40))
        }
    }

    override fun setMenuButtonText(text: String) {
        viewPagerAdapter.setMenuButtonText(text)
    }

    override fun openLink(url: String) {
        InteractiveCenter.openLink(this, url)
    }

    private fun initUtilities(){

        // Applies the page-0 bar colour 120 ms after creation rather than at once.
        Handler().postDelayed({
            AndroidBarsManager.setColor(window, ContextCompat.getColor(this, R.color.darker_blue))
        }, 120)

        toasty = Toasty(this)

        // The config is passed to RateThisApp.init before RateThisApp.onCreate, so the library has
        // its settings and button texts before it is told about this launch.
        val config = RateThisApp.Config(4, 5)
        config.setTitle(R.string.rate_this_app_title)
        config.setMessage(R.string.rate_this_app_message)
        config.setYesButtonText(R.string.rate_now)
        config.setNoButtonText(R.string.no_thanks)
        config.setCancelButtonText(R.string.my_own_cancel)
        RateThisApp.init(config)
        RateThisApp.onCreate(this)

        RateThisApp.setCallback(object : RateThisApp.Callback {
            override fun onYesClicked() {
                ShareCenter.openRateThisAppInStore(this@MainActivity)
            }

            // "No" and "cancel" both call stopRateDialog; only "yes" opens the store page through
            // ShareCenter.
            override fun onNoClicked() {
                RateThisApp.stopRateDialog(this@MainActivity)
            }

            override fun onCancelClicked() {
                RateThisApp.stopRateDialog(this@MainActivity)
            }
        })
    }


    ///////////////////////////////////////////////////////////////////////////
    // main
    ///////////////////////////////////////////////////////////////////////////

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val uri = intent?.data
        // Order of checks: a data URI wins over shared EXTRA_TEXT, and with neither the plain main
        // fragment is shown.
        when {
            uri != null -> {
                val link = uri.toString()
                when {
                    // The exact admin link is checked first because it also begins with the shared
                    // prefix and would otherwise fall into the id branches.
                    link == "http://deeplinkhost.example/getAdminAccess" -> showMainFragmentWithAdminAccess()
                    link.startsWith("http://deeplinkhost.example/") -> {
                        when {
                            // The prefix is 28 characters, so a total length of 48 means a
                            // 20-character question id after it.
                            link.length == 48 -> {
                                // question id link
                                val questionId = link.replace("http://deeplinkhost.example/", "")
                                showMainFragmentWithQuestionId(questionId)
                            }
                            // The quiz prefix is 33 characters, so a length of 53 also leaves a
                            // 20-character id, which is passed to QuizActivity as a string.
                            link.startsWith("http://deeplinkhost.example/quiz/") && link.length == 53 -> {
                                // quiz id link
                                val quizId = link.replace("http://deeplinkhost.example/quiz/", "")
                                startQuizWithQuizId(quizId)
                            }
                            else -> onBrokenLinkOccurred()
                        }
                    }
                    else -> onBrokenLinkOccurred()
                }
            }
            // Text shared from another app opens QuestionActivity with that text as a new
            // question's title.
            intent?.getStringExtra(Intent.EXTRA_TEXT) != null -> {
                // new question by string
                val string = intent.getStringExtra(Intent.EXTRA_TEXT)!!
                showAddFragment(string)
            }
            else -> showMainFragment(null)
        }
    }

    /**
     * Still puts a main fragment in the middle page so the screen is not empty, then tells the
     * user the link was bad.
     */
    private fun onBrokenLinkOccurred() {
        showMainFragment(null)
        toasty.infoToasty(this, getString(R.string.broken_link), Toast.LENGTH_SHORT, Gravity.BOTTOM)
    }

    override fun onAllQuestionsListClicked(list: ArrayList<Question>) {
        showMainFragmentWithQuestionsList(list)
    }

    override fun startQuiz(quiz: Quiz) {
        val intent = Intent(this, QuizActivity::class.java)
        intent.putExtra(Constants.START_QUIZ_TAG, quiz)
        // PLAY_QUIZ_TAG true means play mode; editQuiz sends the same Quiz with false.
        intent.putExtra("PLAY_QUIZ_TAG", true)
        startActivity(intent)
    }

    private fun startQuizWithQuizId(quizId: String) {
        val intent = Intent(this, QuizActivity::class.java)
        // Only the id from the deep link is passed, under DEEP_LINK_QUIZ_TAG instead of a Quiz
        // object, so QuizActivity has to resolve it.
        intent.putExtra(Constants.DEEP_LINK_QUIZ_TAG, quizId)
        intent.putExtra("PLAY_QUIZ_TAG", true)
        startActivity(intent)
    }

    override fun editQuiz(quiz: Quiz) {
        val intent = Intent(this, QuizActivity::class.java)
        intent.putExtra(Constants.START_QUIZ_TAG, quiz)
        intent.putExtra("PLAY_QUIZ_TAG", false)
        startActivity(intent)
    }

    override fun addNewQuiz(categoryTitle: String) {
        val intent = Intent(this, QuizActivity::class.java)
        // Sends only a category title with no PLAY_QUIZ_TAG, so QuizActivity starts with no quiz
        // and this category.
        intent.putExtra("START_QUIZ_WITH_CATEGORY_TAG", categoryTitle)
        startActivity(intent)
    }

    override fun onFinishMyQuestionsFrag() {
        showMainFragment(null)
    }

    fun setBottomBarVisibility(isVisible: Boolean) {
        viewPagerAdapter.setBottomBarVisibility(isVisible)
    }

    /**
     * Swaps the middle page for a question list, switches to page 1 and shows the bottom bar. In
     * report mode the same fragment is built with isReportMode set.
     */
    override fun showMyQuestionsFragment(myQuestions: ArrayList<Question>, title: String,
                                         isReportMode: Boolean) {
        AndroidBarsManager.setColor(window, ContextCompat.getColor(this, R.color.dark_blue_40), ContextCompat.getColor(this, R.color.colorPrimaryDark))
        val myQuestionsFragment = MyQuestionsFragment.newInstance(myQuestions, title, isReportMode)
        viewPagerAdapter.setMiddleFragment(myQuestionsFragment, "my_questions_fragment")
        setBottomBarVisibility(true)
        findViewById<ViewPager2>(R.id.mainActViewPager).setCurrentItem(1, true)
    }

    private fun showMainFragmentWithQuestionId(questionId: String) {
        // Unlike the other main-fragment paths, this one sets a white_40 navigation bar and moves
        // to page 1 itself.
        AndroidBarsManager.setColor(window, ContextCompat.getColor(this, R.color.pinkish), ContextCompat.getColor(this, R.color.white_40))
        val mainFragment = MainFragment.newInstance(questionId)
        viewPagerAdapter.setMiddleFragment(mainFragment, "main_fragment")
        setBottomBarVisibility(true)
        findViewById<ViewPager2>(R.id.mainActViewPager).setCurrentItem(1, true)
    }

    override fun showAddFragment(question: Question?) {
        val intent = Intent(this, QuestionActivity::class.java)
        intent.putExtra("START_QUESTION_WITH_QUESTION_TAG", question)
        // Both overloads use QUESTION_REQUEST_CODE_TAG, so either way the result comes back
        // through onActivityResult.
        startActivityForResult(intent, Constants.QUESTION_REQUEST_CODE_TAG)
    }

    private fun showAddFragment(title: String) {
        val intent = Intent(this, QuestionActivity::class.java)
        intent.putExtra("START_QUESTION_WITH_STRING_TAG", title)
        startActivityForResult(intent, Constants.QUESTION_REQUEST_CODE_TAG)
    }

    /**
     * Replaces the middle page with a new MainFragment but does not change the selected page;
     * callers that need page 1 move there themselves.
     */
    override fun showMainFragment(question: Question?) {
        AndroidBarsManager.setColor(window, ContextCompat.getColor(this, R.color.pinkish), ContextCompat.getColor(this, R.color.colorPrimaryDark))
        viewPagerAdapter.setMiddleFragment(MainFragment.newInstance(question), "main_fragment")
        setBottomBarVisibility(true)
    }

    private fun showMainFragmentWithQuestionsList(list: ArrayList<Question>) {
        AndroidBarsManager.setColor(window, ContextCompat.getColor(this, R.color.pinkish), ContextCompat.getColor(this, R.color.colorPrimaryDark))
        viewPagerAdapter.setMiddleFragment(MainFragment.newInstanceWithQuestionsList(list), "main_fragment")
        setBottomBarVisibility(true)
    }

    private fun showMainFragmentWithAdminAccess() {
        // Builds the fragment with the no-argument newInstance and leaves the bar colours as they
        // are.
        viewPagerAdapter.setMiddleFragment(MainFragment.newInstance(), "main_fragment")
        setBottomBarVisibility(true)
    }

    override fun onProgress(isLoading: Boolean) {
        if (isLoading)
            findViewById<ProgressBar>(R.id.mainActPb).visibility = View.VISIBLE
        else
            findViewById<ProgressBar>(R.id.mainActPb).visibility = View.GONE
    }

    ///////////////////////////////////////////////////////////////////////////
    // permissions & activity result
    ///////////////////////////////////////////////////////////////////////////

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            STORAGE_PERMISSION_CODE -> InteractiveCenter.onPermissionsResult(this, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK && requestCode == Constants.QUESTION_REQUEST_CODE_TAG -> {
                // The question comes from the FINISH_QUESTION_WITH_QUESTION_TAG extra and is null
                // if that extra is missing, and then the main fragment is shown with no question.
                val question: Question? = data?.extras?.getSerializable("FINISH_QUESTION_WITH_QUESTION_TAG") as Question?
                showMainFragment(question)
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // ui
    ///////////////////////////////////////////////////////////////////////////

    override fun onQuestionDeleted() {
        showMainFragment(null)
        KeyboardUtil.hideKeyboard(this)
    }

    override fun onBackPressed() {
        // Null when the adapter has no middle fragment yet; the elvis branch then shows the exit
        // confirmation.
        val middleFragment = getMiddleFragment()

        middleFragment?.apply {
            // Inside apply the receiver is the ChangeableFragment, so the activity is named as
            // this@MainActivity.
            when(shownFrag){
                is MainFragment -> {
                    val mainFragment = (shownFrag as MainFragment)
                    // Back-button rules for the feed, on top: if liked questions are shown it
                    // loads home, otherwise it asks to exit. Scrolled down: liked questions only
                    // scroll to the top, while any other list scrolls to the top and reloads home.
                    // So back never exits from a scrolled-down list.
                    if (mainFragment.isOnTop()) {
                        if (mainFragment.isShowingLikedQuestionsNow())
                            mainFragment.loadHome()
                        else
                            Shutdown.now(this@MainActivity, getString(R.string.exit_confirmation_text))

                    } else {
                        if (mainFragment.isShowingLikedQuestionsNow())
                            mainFragment.scrollToTop()
                        else {
                            mainFragment.scrollToTop()
                            mainFragment.loadHome()
                        }
                    }

                }

                is MyQuestionsFragment -> showMainFragment(null)
                else -> Shutdown.now(this@MainActivity, getString(R.string.exit_confirmation_text))
            }
        } ?: run { Shutdown.now(this, getString(R.string.exit_confirmation_text)) }
    }

    private fun getMiddleFragment(): ChangeableFragment? {
        return viewPagerAdapter.middleFrag
    }

    override fun onSwipeToQuestions() {
        // Always moves to page 1, but replaces the middle fragment only when it isn't already a
        // MainFragment, so an open feed keeps its state.
        findViewById<ViewPager2>(R.id.mainActViewPager).setCurrentItem(1, true)
        getMiddleFragment()?.apply {
            if(shownFrag !is MainFragment)
                showMainFragment(null)
        }
    }

    override fun onSwipeToQuizzes() {
        findViewById<ViewPager2>(R.id.mainActViewPager).setCurrentItem(2, true)
    }

    override fun onChangeLang() {
        // Relaunches the app's own launch intent. CLEAR_TASK together with NEW_TASK removes the
        // current task first, so every screen is rebuilt after the language change.
        val intent = this.packageManager.getLaunchIntentForPackage(this.packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent?.addCategory(Intent.CATEGORY_HOME)
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun onShareThisAppClick() {
        ShareCenter.shareThisApp(this)
    }

}
