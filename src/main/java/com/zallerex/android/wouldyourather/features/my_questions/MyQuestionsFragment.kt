/*
 * Shows a list of questions passed in through newInstance. The user can sort, like, edit, delete,
 * report, share and open them, and more pages load as the list scrolls. The adapter calls back
 * into this fragment through MyQuestionListAdapterListener, and most of those calls go on to
 * MyQuestionsViewModel or to the host activity through MyQuestionsFragmentListener. The view model
 * publishes list data, paging state, progress and navigation events as LiveData. The fragment
 * observes these and feeds them to the adapter, the infinite scroll listener, the host and toasts.
 * Setup runs in onActivityCreated, after onCreate has read the arguments.
 */
package com.zallerex.android.wouldyourather.features.my_questions

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.prathameshmore.toastylibrary.Toasty
import com.zallerex.android.themoviedb.common.InfiniteRecyclerViewScrollListener
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.common.Constants
import com.zallerex.android.wouldyourather.common.ui.ClickShrinkHelper
import com.zallerex.android.wouldyourather.models.Question
import kotlinx.android.synthetic.main.my_questions_fragment.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import umairayub.madialog.MaDialog
import umairayub.madialog.MaDialogListener

class MyQuestionsFragment : Fragment(), MyQuestionsListAdapter.MyQuestionListAdapterListener {

    /**
     * Koin's viewModel() delegate supplies this lazily, so the view model is created on first
     * access.
     */
    val viewModel: MyQuestionsViewModel by viewModel()
    internal lateinit var toasty: Toasty
    /**
     * Read from the arguments in onCreate and handed to the adapter in initUi; it stays false when
     * there are no arguments.
     */
    private var isReportMode: Boolean = false
    internal lateinit var adapter: MyQuestionsListAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var infiniteRecyclerViewScrollListener: InfiniteRecyclerViewScrollListener

    /**
     * Only set in onCreate when arguments exist, so the fragment must be built through newInstance
     * before initUi and the show-all click read it.
     */
    internal lateinit var list: ArrayList<Question>
    private var title: String? = null

    /**
     * The host activity must implement this contract, and onAttach enforces that; it carries
     * navigation, progress, sharing and deletion signals out of the fragment.
     */
    interface MyQuestionsFragmentListener {
        fun showMainFragment(question: Question?)
        fun showAddFragment(question: Question?)
        fun onFinishMyQuestionsFrag()
        fun onProgress(loading: Boolean)
        fun onAllQuestionsListClicked(list: ArrayList<Question>)
        fun onShareQuestion(makeScreenshot: Boolean, extraText: String, questionId: String)
        fun onQuestionDeleted()
    }

    internal var listener: MyQuestionsFragmentListener? = null

    companion object {
        @JvmStatic
        fun newInstance(questions: ArrayList<Question>, title: String, isReportMode: Boolean) = MyQuestionsFragment().apply {
            arguments = Bundle().apply {
                putSerializable("show_questions_list_tag", questions)
                putString("show_questions_list_title_tag", title)
                putBoolean("show_questions_list_is_report_mode_tag", isReportMode)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.my_questions_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // This is an unchecked cast; it relies on newInstance having stored an ArrayList of
            // Question under this key.
            list = it.getSerializable("show_questions_list_tag") as ArrayList<Question>
            title = it.getString("show_questions_list_title_tag")
            isReportMode = it.getBoolean("show_questions_list_is_report_mode_tag")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that lacks the interface fails at once with a RuntimeException
        // rather than on the first callback.
        if (context is MyQuestionsFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement MyQuestionsFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Every use of listener goes through ?., so callbacks that arrive after detach do nothing.
        listener = null
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // LiveData delivers nothing until the view lifecycle is started, so these observers cannot
        // reach the adapter or scroll listener before initList creates them. initUi runs after
        // initList because it calls adapter.setReportMode and may trigger loadList.
        initObservers()
        initClicks()
        initList()
        initUi()
    }

    private fun initClicks() {
        myQuesFragShowAll.setOnClickListener {
            listener?.onAllQuestionsListClicked(list)
        }
        myQuesFragAddQuestion.setOnClickListener {
            listener?.showAddFragment(null)
        }
        myQuesFragFilterByLikesBtn.setOnClickListener {
            viewModel.filterByLikes()
            // Resetting the expanded position to -1 after re-sorting keeps an index from the old
            // order from applying to the new one.
            adapter.setExpandedQuestionPos(-1)
        }
        myQuesFragFilterByVotesBtn.setOnClickListener {
            viewModel.filterByVotes()
            adapter.setExpandedQuestionPos(-1)
        }
        myQuesFragFilterByRepBtn.setOnClickListener {
            viewModel.filterByReputation()
            adapter.setExpandedQuestionPos(-1)
        }
    }

    override fun onLikeQuestion(question: Question): Boolean {
        return viewModel.onLikeQuestion(question)
    }

    override fun onEditQuestionClick(question: Question) {
        listener?.showAddFragment(question)
    }

    override fun onDeleteQuestion(question: Question) {
        if (question == null) return
        context?.let { myContext ->
            val builder = AlertDialog.Builder(myContext).apply {
                setTitle(R.string.are_you_sure)
                setMessage("${getString(R.string.delete)} ${question.title}?")
                // Confirming runs the positive handler with the builder, this fragment and the
                // question; cancelling runs the shared negative handler.
                setPositiveButton(android.R.string.yes, MyQuestionsFragmentOnDeleteQuestionInlinedLetLambda1(this@apply, this@MyQuestionsFragment, question))
                setNegativeButton(android.R.string.no, MyQuestionsFragmentOnDeleteQuestionClosure1x1x1x2)
            }
            builder.show()
        }

    }

    override fun onRemoveReport(question: Question) {
        context?.let { myContext ->
            val builder = AlertDialog.Builder(myContext).apply {
                setTitle(R.string.are_you_sure)
                // The question title fills the placeholder in the delete_report_question string
                // resource.
                setMessage(getString(R.string.delete_report_question, question.title))
                setPositiveButton(android.R.string.yes, MyQuestionsFragmentOnRemoveReportInlinedLetLambda1(this@apply, this@MyQuestionsFragment, question))
                setNegativeButton(android.R.string.no, MyQuestionsFragmentOnRemoveReportClosure1x1x2)
            }
            builder.show()
        }
    }

    override fun onOpenQuestionClick(question: Question) {
        listener?.showMainFragment(question)
    }

    override fun onReportClick(question: Question) {
        // Confirming only asks the view model to report. The success toast comes later, through
        // the YouReportedQuestion navigation event handled in handleNavigationEvents.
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
                        // toasty is created in initUi, so this callback relies on the view already
                        // being set up.
                        toasty.warningToasty(context, getString(R.string.if_you_hurt), 5, Gravity.BOTTOM)
                    }
                })
                .build()
    }

    override fun onShareClick(extraText: String, question: Question) {
        // A share click is recorded with the REP_SHARE_CLICK constant before the host shares, and
        // makeScreenshot is false, so only the text and the question id are sent.
        viewModel.repQuestion(question, Constants.REP_SHARE_CLICK)
        listener?.onShareQuestion(false, extraText, question.id)
    }

    override fun isLikedByMe(questionId: String): Boolean {
        return viewModel.isLikedByMe(questionId)
    }

    override fun isUploadedByMe(id: String): Boolean {
        return viewModel.isUploadedByMe(id)
    }

    /**
     * The nullable result from the view model reaches the adapter unchanged, so null stays
     * separate from true and false.
     */
    override fun getRatingForQuestionId(id: String): Boolean? {
        return viewModel.getRatingForQuestionId(id)
    }

    private fun initList() {
        layoutManager = LinearLayoutManager(context)
        myQuestionsFragRecycler.layoutManager = layoutManager
        adapter = MyQuestionsListAdapter(this)
        // Built after layoutManager is assigned, because the scroll listener is constructed around
        // that same manager.
        infiniteRecyclerViewScrollListener = getInfiniteScrollListener()
        myQuestionsFragRecycler.addOnScrollListener(infiniteRecyclerViewScrollListener)
        myQuestionsFragRecycler.adapter = adapter
    }

    private fun initObservers() {
        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // even though the fragment may live on.
        viewModel.moreDataPending.observe(viewLifecycleOwner, Observer { isDataPending ->
            handleListState(isDataPending)
        })

        viewModel.questionListData.observe(viewLifecycleOwner, Observer { list ->
            handleList(list)
        })

        viewModel.navigationEvent.observe(viewLifecycleOwner, Observer { navEvent ->
            handleNavigationEvents(navEvent)
        })

        viewModel.progressData.observe(viewLifecycleOwner, Observer { isLoading ->
            handleLoading(isLoading)
        })
    }

    private fun handleListState(dataPending: Boolean?) {
        dataPending?.let {
            // This tells the scroll listener whether more pages exist, which decides whether it
            // keeps calling requestData.
            infiniteRecyclerViewScrollListener.setHaveMoreData(dataPending)
        }
    }

    private fun handleLoading(loading: Boolean?) {
        // A null value is ignored, so the host only hears explicit true or false progress states.
        loading?.let { listener?.onProgress(loading) }
    }

    private fun handleNavigationEvents(navEvent: MyQuestionsViewModel.NavigationEvent?) {
        navEvent?.let {
            // YouReportedQuestion is the only event handled; any other event is ignored.
            when (navEvent) {
                is MyQuestionsViewModel.NavigationEvent.YouReportedQuestion -> toasty.successToasty(context, getString(R.string.report_sent_text), 5, Gravity.BOTTOM)
            }
        }
    }

    private fun handleList(list: ArrayList<Question>?) {
        list?.let {
            adapter.submitList(list)
            // notifyDataLoaded runs after every submitted list, so the scroll listener can ask for
            // the next page.
            infiniteRecyclerViewScrollListener.notifyDataLoaded()
        }
    }

    private fun initUi() {
        ClickShrinkHelper.applyClickShrink(myQuesFragFilterByVotesBtn, myQuesFragFilterByLikesBtn, myQuesFragFilterByRepBtn, myQuesFragAddQuestion, myQuesFragShowAll)
        toasty = Toasty(context)
        // An empty argument list skips loadList, leaving the view model's own data and paging to
        // fill the screen.
        if (list.isNotEmpty()) {
            viewModel.loadList(list)
        }
        // An empty title falls back to the my_questions string resource.
        if (title?.isNotEmpty()!!) {
            myQuesTitle.text = title
        } else {
            myQuesTitle.text = getString(R.string.my_questions)
        }
        adapter.setReportMode(isReportMode)
    }

    /**
     * Called from outside the fragment. It scrolls first and then expands the next item, so the
     * newly expanded row is likely to be on screen.
     */
    fun onNextButtonClicked() {
        scrollDown()
        adapter.expandNextItem()
    }

    fun onMenuButtonClicked() {
        listener?.onFinishMyQuestionsFrag()
    }

    fun scrollDown() {
        with(layoutManager) {
            // Scrolls back three rows from the last visible one; for example, if item 10 is the
            // last visible, position 7 is requested.
            val lastIndex = findLastVisibleItemPosition() - 3
            scrollToPosition(lastIndex)
        }
    }

    override fun amIaDeveloper(): Boolean {
        return viewModel.getDeveloperAccess()
    }

    override fun smoothScrollToPosition(expandedQuestionPos: Int) {
        // Flings only at every sixth position, such as 5, 11 and 17, with a vertical velocity of
        // 250; all other positions leave the scroll view alone.
        if (expandedQuestionPos % 6 == 5)
            myQuesFragNestedScrollView.fling(250)
    }

    private fun getInfiniteScrollListener(): InfiniteRecyclerViewScrollListener {
        return object : InfiniteRecyclerViewScrollListener(layoutManager) {
            override fun onDataHunger() {
            }

            /**
             * Integer division drops the remainder, so offset 0 gives page 1, offset 20 gives page
             * 2 and offset 45 gives page 3.
             */
            override fun requestData(offset: Int) {
                // pages hold 20 items and are numbered from 1
                val page = (offset / 20) + 1
                Log.d("pagination", "offset: $offset page:$page")
                viewModel.getMoreQuestions(page)
            }
        }
    }
}
