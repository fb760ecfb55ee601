/*
 * Shows a feed of would-you-rather questions in a RecyclerView and picks one of four starting
 * modes from its arguments: a just-uploaded question, a deep-linked question id, a passed-in list,
 * or the home feed. It observes the view model's LiveData streams and turns them into list
 * updates, toasts, notifications, an update dialog and navigation requests to the host activity,
 * which must implement MainFragmentListener. After a vote, like, touch or report, it posts a
 * delayed runnable on a main-thread Handler that either fetches more questions or resets to home.
 * Most user actions first remove the pending getNextQuestion so that queued advances don't stack.
 * The mode fields questionId, newQuestion and isShowingLikedQuestions choose which runnable is
 * posted, and loadHome clears all three.
 */
package com.zallerex.android.wouldyourather.features.main

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kobakei.ratethisapp.RateThisApp
import com.prathameshmore.toastylibrary.Toasty
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.Constants
import com.zallerex.android.wouldyourather.common.MyFirebaseMessagingService
import com.zallerex.android.wouldyourather.common.ShareCenter
import com.zallerex.android.wouldyourather.models.Question
import kotlinx.android.synthetic.main.main_fragment.*
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import p32929.updaterlib.AppUpdater
import p32929.updaterlib.UpdateListener
import p32929.updaterlib.UpdateModel
import umairayub.madialog.MaDialog
import umairayub.madialog.MaDialogListener

/**
 * Acts as the adapter's listener, so each row's votes, likes, reports, shares and edits come back
 * here, along with the row's state queries.
 */
class MainFragment : Fragment() , QuestionListAdapter.QuestionListAdapterListener{

    /**
     * Both are assigned in initRecycler during onActivityCreated; any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: QuestionListAdapter
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Koin's lazy viewModel delegate, so the instance is resolved on first access and not at
     * construction.
     */
    val viewModel: MainViewModel by viewModel()

    /**
     * Non-null means only the just-uploaded question is shown, and the next advance goes home
     * instead of fetching more.
     */
    private var newQuestion: Question? = null
    /**
     * Non-null means a single deep-linked question is shown; loadHome and onNextButtonClicked
     * reset it to null.
     */
    private var questionId : String?=null
    /**
     * True while a fixed list is shown, so Next scrolls through that list instead of fetching new
     * questions.
     */
    var isShowingLikedQuestions : Boolean = false
    private var listToDisplay : ArrayList<Question>? = null
    /**
     * Stays null when there are no arguments; getBoolean gives false for a missing key, so it is
     * true only for the no-argument newInstance.
     */
    private var isAdminAccessPrivileged:Boolean?=null

    private lateinit var toasty: Toasty

    // Remaining taps on an empty liked-questions list before developer access is granted
    private var stepsToGetDeveloperAccess = 6

    /**
     * Set in onAttach and cleared in onDetach; every use goes through ?. so calls are skipped
     * while detached.
     */
    private var listener: MainFragmentListener? = null

    /**
     * Bound to the main looper so both runnables run on the UI thread; onDetach removes them.
     */
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * Delayed auto-advance: hides the add-question item and requests more questions for the feed.
     */
    private val getNextQuestion: Runnable = object : Runnable {
        override fun run() {
            adapter.showAddQuestionItem(false)
            viewModel.getAdditionalQuestions()
        }
    }
    /**
     * Delayed return to the home feed, used when the fragment is in a single-question or list
     * mode.
     */
    private val getHome: Runnable = object : Runnable {
        override fun run() {
            loadHome()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(newQuestion: Question?) : MainFragment{
            return MainFragment().apply {
                newQuestion?.let {
                    arguments = Bundle().apply {
                        putSerializable("uploaded_question_tag", it)
                    }
                }
            }
        }

        /**
         * Deep-link entry; onActivityCreated loads this id unless an uploaded question is also
         * present.
         */
        fun newInstance(questionId: String) : MainFragment{
            return MainFragment().apply {
                arguments = Bundle().apply {
                    putString("deep_linked_question_id_tag", questionId)
                }
            }
        }

        /**
         * Marks admin access, which onActivityCreated applies through setAdminAccess before
         * loading content.
         */
        fun newInstance() : MainFragment{
            return MainFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("deep_linked_admin_access_tag", true)
                }
            }
        }

        /**
         * Also sets my_questions_tag, so the list starts in list mode and Next scrolls it.
         */
        fun newInstanceWithQuestionsList(list: ArrayList<Question>) : MainFragment{
            return MainFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("my_questions_tag", true)
                    putSerializable("show_questions_list_in_main_frag_tag", list)
                }
            }
        }
    }

    /**
     * Reads the mode from arguments. A missing key gives null from getSerializable and getString,
     * and false from getBoolean.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            newQuestion = it.getSerializable("uploaded_question_tag") as Question?
            questionId = it.getString("deep_linked_question_id_tag")
            isAdminAccessPrivileged = it.getBoolean("deep_linked_admin_access_tag")
            isShowingLikedQuestions = it.getBoolean("my_questions_tag")
            listToDisplay = it.getSerializable("show_questions_list_in_main_frag_tag") as ArrayList<Question>?
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    /**
     * Observers and the recycler must be set up before the mode branch, because that branch uses
     * the lateinit adapter and view-model calls. The mode priority is uploaded question, then
     * deep-link id, then passed list, then home.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        toasty = Toasty(context)

        initObservers()

        initRecycler()

        initSwipeRefreshLayout()

        // Compared with == true because the field is Boolean? and stays null without arguments.
        if (isAdminAccessPrivileged == true) {
            setAdminAccess()
        }

        if(newQuestion!=null) adapter.submitList(listOf(newQuestion))
        else if(questionId!= null) showDeepLinkedQuestion(questionId!!)
        else if(listToDisplay!= null) {setList(listToDisplay!!)}
        else loadHome()
    }

    /**
     * Entering list mode means onNextButtonClicked scrolls this list instead of fetching.
     */
    private fun setList(listToDisplay: ArrayList<Question>) {
        adapter.submitList(listToDisplay)
        isShowingLikedQuestions = true
    }

    private fun showDeepLinkedQuestion(questionId: String) {
        viewModel.getQuestion(questionId)
    }

    /**
     * Pull-to-refresh cancels a queued advance and reloads home. The scroll listener enables
     * refresh only while item 0 is fully visible, so a pull in mid-list does not trigger it, and
     * it switches the host's button text between menu and up.
     */
    private fun initSwipeRefreshLayout() {
        mainFragPullToRefresh.setColorSchemeColors(Color.BLUE, Color.RED, Color.BLACK)
        mainFragPullToRefresh.setOnRefreshListener {
            mHandler.removeCallbacks(getNextQuestion)
            loadHome()
            adapter.showAddQuestionItem(false)
        }
        mainFragRecycler.addOnScrollListener(object  : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mainFragPullToRefresh.isEnabled = isOnTop()
                if(isOnTop()) {
                    listener?.setMenuButtonText(getString(R.string.menu))
                }else listener?.setMenuButtonText(getString(R.string.up))
            }
        })
    }

    /**
     * Acts as a toggle. Away from the top it scrolls to item 0. At the top it targets the position
     * after the last item and enables refresh.
     */
    fun onMenuButtonClicked() {
        mHandler.removeCallbacks(getNextQuestion)
        adapter.showAddQuestionItem(true)
        if(!isOnTop()) {
            scrollToTop()
            listener?.setMenuButtonText(getString(R.string.menu))
            mainFragPullToRefresh.isEnabled = false
        }
        else {
            mainFragPullToRefresh.isEnabled = true
            mainFragRecycler.smoothScrollToPosition(layoutManager.itemCount+1)
            listener?.setMenuButtonText(getString(R.string.up))
        }
    }

    /**
     * The action depends on the mode. Example: with a 5-item list and the first fully visible item
     * at 3, 3 < 4 scrolls down. At 4 it goes home and leaves list mode. When no item is fully
     * visible the position is -1, which is below 4, so it scrolls to position 0.
     */
    fun onNextButtonClicked() {
        mHandler.removeCallbacks(getNextQuestion)
        mainFragPullToRefresh.isEnabled = true
        adapter.showAddQuestionItem(false)
        if(newQuestion!= null) {
            loadHome()
        }else if(isShowingLikedQuestions) {
            val currentlyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
            if(currentlyVisibleItem < adapter.itemCount-1) scrollDown()
            else {
                loadHome()
                isShowingLikedQuestions = false
            }
        }else if(questionId != null && questionId!!.isNotEmpty()) {
            loadHome()
            questionId = null
        }else viewModel.getAdditionalQuestions()
    }

    /**
     * If the divider drawable can't be found, getDrawable returns null and the decoration keeps
     * its default divider.
     */
    private fun initRecycler(){
        layoutManager = LinearLayoutManager(context)
        mainFragRecycler.layoutManager = layoutManager
        adapter = QuestionListAdapter(this)
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(mainFragRecycler.context, R.drawable.divider)?.let {
            dividerItemDecoration.setDrawable(it)
        }
        mainFragRecycler.addItemDecoration(dividerItemDecoration)
        mainFragRecycler.adapter = adapter
    }

    /**
     * Uses viewLifecycleOwner, so observers are removed when the view is destroyed and are
     * registered again with each new view.
     */
    private fun initObservers() {
        viewModel.progressData.observe(viewLifecycleOwner, Observer { handleProgressBar(it) })
        viewModel.questionListData.observe(viewLifecycleOwner, Observer { handleFeedList(it) })
        viewModel.remoteConfigData.observe(viewLifecycleOwner, Observer { handleRemoteConfig(it) })
        viewModel.latestVersionData.observe(viewLifecycleOwner, Observer {  latestVersionJsonUrl -> validateVersion(latestVersionJsonUrl) })
        viewModel.errorEvent.observe(viewLifecycleOwner, Observer { handleErrors(it) })
        viewModel.navigationEvent.observe(viewLifecycleOwner, Observer { handleNavigationEvents(it) })
    }

    /**
     * Ignored while there is no context. For a report it waits 1600 ms, then goes home in any
     * single or list mode and otherwise fetches the next question.
     */
    private fun handleNavigationEvents(navEvent: MainViewModel.NavigationEvent?) {
        context?.also {
            if (navEvent is MainViewModel.NavigationEvent.YourQuestionIsUpdated) {
                MyFirebaseMessagingService.sendNotification(it, it.getString(R.string.question_updated_paramtered, navEvent.question.title))
                showDeepLinkedQuestion(navEvent.question.id)
            }
            else if(navEvent is MainViewModel.NavigationEvent.YourQuestionDeleted) {
                MyFirebaseMessagingService.sendNotification(it, it.getString(R.string.question_deleted_paramtered, navEvent.questionTitle))
            }
            else if(navEvent is MainViewModel.NavigationEvent.YouReportedQuestion){
                mHandler.removeCallbacks(getNextQuestion)
                toasty.successToasty(context, getString(R.string.report_sent_text), 5, Gravity.BOTTOM)
                if(isShowingLikedQuestions || questionId != null || newQuestion!= null ) mHandler.postDelayed(getHome, 1600)
                else mHandler.postDelayed(getNextQuestion, 1600)
            }
            else if(navEvent is MainViewModel.NavigationEvent.YouReportWasHelpful){
                toasty.secondaryToasty(context, getString(R.string.report_accepted), 5, Gravity.BOTTOM)
            }
            else if(navEvent is MainViewModel.NavigationEvent.ReportedQuestionsForAdmin){
                listener?.showMyQuestionsFragment(navEvent.list, getString(R.string.reported_questions), true)
            }
            else if(navEvent is MainViewModel.NavigationEvent.AllQuestionsForAdmin){
                listener?.showMyQuestionsFragment(navEvent.list, getString(R.string.show_all_questions), false)
            }
        }
    }

    /**
     * AppUpdater reads the JSON at the given URL and compares version codes. Example: installed 12
     * and latest 13 opens the dialog; equal codes do nothing. Errors show nothing to the user.
     */
    private fun validateVersion(latestVersionJsonUrl: String?) {
        latestVersionJsonUrl?.let {
            context?.let { ctx ->
                AppUpdater(ctx, it, object : UpdateListener {
                    override fun onJsonDataReceived(updateModel: UpdateModel, jsonObject: JSONObject) {
                        // Context is checked again because the JSON callback can arrive after the
                        // fragment has detached.
                        context?.let {ctx ->
                            val currentVersionCode = AppUpdater.getCurrentVersionCode(ctx)
                            val latestVersionCode = updateModel.versionCode
                            if (currentVersionCode < latestVersionCode) openUpdateAvailableDialog(updateModel.isCancellable)
                        }
                    }

                    override fun onError(error: String) {}
                }).execute()
            }
        }
    }

    /**
     * Has only a positive button. When isCancellable is false, back and outside taps can't close
     * the dialog, and after opening the store the activity finishes.
     */
    fun openUpdateAvailableDialog(isCancellable : Boolean) {
        context?.let {ctx ->
            AlertDialog.Builder(ctx)
                    .setTitle(ctx.getString(R.string.update))
                    .setMessage(ctx.getString(R.string.update_avialable))
                    .setIcon(R.drawable.ic_update_black_24dp)
                    .setCancelable(isCancellable)
                    .setPositiveButton(ctx.getString(R.string.to_store)) { _, _ ->
                        ShareCenter.openRateThisAppInStore(requireActivity()) // the store's web page where no app takes store links
                        // Closing the activity after the store opens makes the user install the
                        // update before using the app again.
                        if (!isCancellable) activity?.finish()
                    }
                    .show()
        }
    }

    /**
     * Passes the pair's first and second values to the adapter's menu title; a null pair changes
     * nothing.
     */
    private fun handleRemoteConfig(titleAndAction: Pair<String, String>?) {
        titleAndAction?.let {
            adapter.setMenuTitle(titleAndAction.first, titleAndAction.second)
        }
    }

    /**
     * Null events are ignored. In deep-link mode, NO_MORE_QUESTIONS reloads home instead of
     * showing the end message and rate prompt.
     */
    private fun handleErrors(error: MainViewModel.ErrorEvent?) {
        error?.let {
            when (error) {
                MainViewModel.ErrorEvent.CONNECTION_FAILED_ERROR -> toasty.warningToasty(context, getString(R.string.error_msg_connection_failed), Toast.LENGTH_LONG, Gravity.BOTTOM)
                MainViewModel.ErrorEvent.FETCH_DATA_ERROR -> toasty.warningToasty(context, getString(R.string.error_msg_fetch_data), Toast.LENGTH_LONG, Gravity.BOTTOM)
                MainViewModel.ErrorEvent.NO_MORE_QUESTIONS -> {
                    if(questionId != null) loadHome()
                    else {
                        RateThisApp.showRateDialogIfNeeded(context)
                        toasty.warningToasty(context, getString(R.string.error_msg_no_more), Toast.LENGTH_LONG, Gravity.BOTTOM)
                    }
                }
                MainViewModel.ErrorEvent.ALREADY_VOTED -> toasty.infoToasty(context, getString(R.string.error_msg_already_voted), Toast.LENGTH_LONG, Gravity.BOTTOM)
                MainViewModel.ErrorEvent.CANCELED_ERROR -> {
                    toasty.warningToasty(context, getString(R.string.error_msg_canceled), Toast.LENGTH_LONG, Gravity.BOTTOM)
                    // After a canceled request the feed is reloaded, so the screen isn't left
                    // stale.
                    loadHome()
                }
                MainViewModel.ErrorEvent.UNKNOWN_ERROR -> toasty.warningToasty(context, getString(R.string.error_msg_unknown), Toast.LENGTH_LONG, Gravity.BOTTOM)
                MainViewModel.ErrorEvent.ALREADY_VOTED_TO_ALL -> {
                    RateThisApp.showRateDialogIfNeeded(context)
                    toasty.infoToasty(context, getString(R.string.already_voted_all), Toast.LENGTH_LONG, Gravity.BOTTOM)
                }
                MainViewModel.ErrorEvent.WRONG_QUESTION_ID -> toasty.infoToasty(context, getString(R.string.broken_link), Toast.LENGTH_SHORT, Gravity.BOTTOM)
                MainViewModel.ErrorEvent.EMPTY_DATA -> toasty.primaryToasty(context, getString(R.string.no_questions_yet), Toast.LENGTH_SHORT, Gravity.BOTTOM)
                else -> {}
            }
        }
    }

    /**
     * Replaces the adapter contents, returns to the top if the list is scrolled, and stops the
     * pull-to-refresh spinner; a null list is ignored.
     */
    private fun handleFeedList(paginatedResult: ArrayList<Question>?) {
        paginatedResult?.let {
            adapter.submitList(paginatedResult)
            if(!isOnTop()) scrollToTop()
            mainFragPullToRefresh.isRefreshing = false
        }
    }



    /**
     * Only the false case tells the host onProgress(false). The refresh spinner is cleared only
     * when loading has finished.
     */
    private fun handleProgressBar(isLoading: Boolean?) {
        isLoading?.let {
            if (isLoading) mainFragPb.visibility = View.VISIBLE
            else {
                mainFragPb.visibility = View.GONE
                listener?.onProgress(false)
            }
            if (mainFragPullToRefresh.isRefreshing && !isLoading) mainFragPullToRefresh.isRefreshing = isLoading
        }
    }

    /**
     * Fails at attach time if the host activity doesn't implement MainFragmentListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainFragmentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement MainFragmentListener")
        }
    }

    /**
     * Removes both runnables so that no delayed advance runs after detach against the adapter or
     * views.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
        mHandler.removeCallbacks(getNextQuestion)
        mHandler.removeCallbacks(getHome)
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacks(getNextQuestion)
    }

    /**
     * Callbacks the host activity must provide for navigation, sharing, links, progress and the
     * menu button text.
     */
    interface MainFragmentListener{
        fun openLink(url: String)
        fun onShareQuestion(makeScreenshot: Boolean, extraText: String, questionId: String)
        fun onChangeLang()
        fun onShareThisAppClick()
        fun showMyQuestionsFragment(myQuestions: ArrayList<Question>, title: String, isReportMode: Boolean)
        fun setMenuButtonText(text: String)
        fun onProgress(isLoading: Boolean)
        fun showAddFragment(question:Question?)
    }

    /**
     * True only when item 0 is fully visible; an empty list gives -1, which counts as not on top.
     */
    fun isOnTop():Boolean {
        val currentlyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
        return currentlyVisibleItem == 0
    }

    /**
     * With no liked questions, each tap lowers the counter while developer access is off. From 6,
     * six taps reach 0 and the seventh grants access.
     */
    override fun onShowLikedQuestionsClick() {
        mHandler.removeCallbacks(getNextQuestion)
        handleProgressBar(true)
        val likedQuestions = viewModel.getLikedQuestionsList()
        if(likedQuestions.isNotEmpty()){
            handleProgressBar(false)
            listener?.showMyQuestionsFragment(likedQuestions, getString(R.string.liked_questions), false)
        }else {
            toasty.primaryToasty(context, getString(R.string.no_liked_questions_yet), Toast.LENGTH_SHORT, Gravity.BOTTOM)
            handleProgressBar(false)
            if (!viewModel.getDeveloperAccess()) {
                if (stepsToGetDeveloperAccess > 0) stepsToGetDeveloperAccess--
                else  setAdminAccess()
            }
        }
    }
    /**
     * Also reached from onActivityCreated for the admin-access deep link.
     */
    fun setAdminAccess() {
        viewModel.setDeveloperAccess()
        adapter.notifyDataSetChanged() // rebind: the rows set the developer's GIF taps and edit button when bound
        toasty.dangerToasty(context, getString(R.string.easteregg_for_me), Toast.LENGTH_SHORT, Gravity.BOTTOM)
    }

    /**
     * Opens the list in a separate fragment through the host; an empty list only shows a toast.
     */
    override fun onShowMyQuestionsClick() {
        val myQuestions = viewModel.getMyQuestionsList()
        if(myQuestions.isNotEmpty()) listener?.showMyQuestionsFragment(myQuestions, getString(R.string.my_questions), false)
        else {
            toasty.primaryToasty(context, getString(R.string.no_uploaded_questions_yet), Toast.LENGTH_SHORT, Gravity.BOTTOM)
        }
    }
    /**
     * Shows the user's own questions in this fragment and enters list mode, so Next scrolls them.
     */
    fun showMyQuestionsAsList() {
        mHandler.removeCallbacks(getNextQuestion)
        val myQuestions = viewModel.getMyQuestionsList()
        adapter.submitList(myQuestions)
        isShowingLikedQuestions = true
        toasty.secondaryToasty(context, getString(R.string.showing_my_questions_list), Toast.LENGTH_SHORT, Gravity.BOTTOM)
    }

    /**
     * Advances after 2400 ms on the plain feed, returns home in single-question modes, and posts
     * nothing in list-only mode. The touch is always recorded with REP_TOUCH_SCREEN_CLICK.
     */
    override fun onTouchScreen(question: Question) {
        mHandler.removeCallbacks(getNextQuestion)
        if(!isShowingLikedQuestions && questionId == null && newQuestion== null ) mHandler.postDelayed(getNextQuestion, 2400)
        else if(questionId != null || newQuestion!= null ) mHandler.postDelayed(getHome, 2400)
        viewModel.repQuestion(question, Constants.REP_TOUCH_SCREEN_CLICK)
    }

    fun isShowingLikedQuestionsNow(): Boolean {
        return isShowingLikedQuestions
    }

    /**
     * These queries let the adapter read per-question state from the view model when binding rows.
     */
    override fun isLikedByMe(id: String): Boolean {
        return viewModel.isLikedAlready(id)
    }

    override fun isRatedAlready(questionId: String): Boolean {
        return viewModel.isRatedAlready(questionId)
    }

    override fun isUploadedByMe(questionId: String): Boolean {
        return viewModel.isUploadedByMe(questionId)
    }

    override fun amIaDeveloper(): Boolean {
        return viewModel.getDeveloperAccess()
    }

    override fun getRatingForQuestionId(id: String): Boolean? {
        return viewModel.getRatingForQuestionId(id)
    }

    /**
     * A null question opens the add form empty rather than in edit mode.
     */
    override fun onAddQuestionClick() {
        mHandler.removeCallbacks(getNextQuestion)
        listener?.showAddFragment(null)
    }

    /**
     * Cancels a queued advance while the confirmation dialog is open. Only the yes button sends
     * the report to the view model.
     */
    override fun onReportClick(question: Question) {
        mHandler.removeCallbacks(getNextQuestion)
        MaDialog.Builder(context)
                .setTitle(getString(R.string.report_question))
                .setMessage(getString(R.string.repor_dialog_textt))
                .setImage(R.raw.warn_sign)
                .setPositiveButtonText(getString(R.string.common_yes))
                .setNegativeButtonText(getString(R.string.common_no))
                .setButtonOrientation(LinearLayout.HORIZONTAL)
                .setPositiveButtonListener(object : MaDialogListener {
                    override fun onClick() {
                        viewModel.reportQuestion(question)
                    }
                })
                .setNegativeButtonListener(object : MaDialogListener {
                    override fun onClick() {
                        toasty.warningToasty(context, getString(R.string.if_you_hurt), 5, Gravity.BOTTOM)
                    }
                })
                .build()
    }

    /**
     * Edits only if the view model still lists the question as uploaded by this user. Otherwise it
     * shows a deleted warning and returns home after 800 ms.
     */
    override fun onEditQuestionClick(question: Question) {
        mHandler.removeCallbacks(getNextQuestion)
        if(viewModel.isUploadedByMe(question.id)) {
            viewModel.repQuestion(question, Constants.REP_EDIT_CLICK)
            listener?.showAddFragment(question)
        }
        else{
            toasty.warningToasty(context, getString(R.string.question_deleted), Toast.LENGTH_SHORT, Gravity.BOTTOM)
            mHandler.postDelayed(getHome, 800)
        }
    }

    /**
     * Schedules the same advance as a touch but after 1800 ms, and returns the view model's vote
     * result to the adapter.
     */
    override fun onYesClick(question: Question): Boolean {
        mHandler.removeCallbacks(getNextQuestion)
        if(!isShowingLikedQuestions && questionId == null && newQuestion== null ) mHandler.postDelayed(getNextQuestion, 1800)
        else if(questionId != null || newQuestion!= null ) mHandler.postDelayed(getHome, 1800)
        adapter.showAddQuestionItem(false)
        return viewModel.onVoteYes(question)
    }

    /**
     * Mirrors onYesClick, with the vote recorded as no.
     */
    override fun onNoClick(question: Question): Boolean {
        mHandler.removeCallbacks(getNextQuestion)
        if(!isShowingLikedQuestions && questionId == null && newQuestion== null ) mHandler.postDelayed(getNextQuestion, 1800)
        else if(questionId != null || newQuestion!= null ) mHandler.postDelayed(getHome, 1800)
        adapter.showAddQuestionItem(false)
        return viewModel.onVoteNo(question)
    }

    /**
     * Requests all questions; ReportedQuestionsForAdmin and AllQuestionsForAdmin events open a
     * list through showMyQuestionsFragment.
     */
    override fun openAllQuestionsPage() {
        viewModel.getAllQuestionsForAdmin()
    }

    override fun openReportedQuestionsPage(){
        viewModel.getReportedQuestionsForAdmin()
    }

    /**
     * Advances only when the question is already rated, so liking before voting keeps it on
     * screen. The delay is 1600 ms on the feed and 1800 ms for the return home.
     */
    override fun onLikeQuestion(question: Question):Boolean {
        mHandler.removeCallbacks(getNextQuestion)
        val likeActionResult = viewModel.onLikeQuestion(question)
        if(likeActionResult) {
            adapter.showAddQuestionItem(false)
            toasty.successToasty(context, getString(R.string.question_liked), Toast.LENGTH_LONG, Gravity.BOTTOM)
        } else toasty.infoToasty(context, getString(R.string.question_liked_already), Toast.LENGTH_LONG, Gravity.BOTTOM)

        val ratedAlready = viewModel.isRatedAlready(question.id)

        if(!isShowingLikedQuestions && ratedAlready && questionId == null && newQuestion== null ) mHandler.postDelayed(getNextQuestion, 1600)
        else if(ratedAlready && (questionId != null || newQuestion!= null)) mHandler.postDelayed(getHome, 1800)

        return likeActionResult
    }

    /**
     * Records the share with REP_SHARE_CLICK and asks the host to share with a screenshot.
     */
    override fun onShareClick(extraText:String, question: Question) {
        mHandler.removeCallbacks(getNextQuestion)
        viewModel.repQuestion(question, Constants.REP_SHARE_CLICK)
        listener?.onShareQuestion(true, extraText, question.id)
    }

    /**
     * Empty URLs are dropped and never reach the host.
     */
    override fun openLink(url: String) {
        if(url.isNotEmpty()) listener?.openLink(url)
    }

    fun scrollToTop() {
        // The ?. skips the scroll when the synthetic view is no longer present.
        mainFragRecycler?.smoothScrollToPosition(0)
    }

    fun scrollDown() {
        // Targets one past the first fully visible item; with none fully visible, -1 + 1 gives
        // position 0.
        mainFragRecycler?.smoothScrollToPosition(layoutManager.findFirstCompletelyVisibleItemPosition()+1)
    }

    /**
     * Clears all three mode fields before requesting the feed, so later delayed actions take the
     * plain-feed branch.
     */
    fun loadHome() {
        questionId = null
        isShowingLikedQuestions = false
        newQuestion = null
        viewModel.getQuestionsList()
        RateThisApp.showRateDialogIfNeeded(this.context)
    }
}
