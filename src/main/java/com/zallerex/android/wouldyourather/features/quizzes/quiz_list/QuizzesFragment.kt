/*
 * Shows the quiz list as collapsible category sections in a three-column grid and forwards quiz
 * and footer clicks to the hosting activity. The adapter is built in onCreateView, and the
 * LiveData observers are registered afterwards in onViewCreated, so the adapter exists before any
 * data reaches it. Each onStart asks the view model to fetch again, and each delivered category
 * list replaces every section. Loading state toggles the progress bar, and two of the view model's
 * error values show a toast. The host must implement QuizzesFragmentListener, which onAttach
 * enforces.
 */
package com.zallerex.android.wouldyourather.features.quizzes.quiz_list

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prathameshmore.toastylibrary.Toasty
import com.zallerex.android.wouldyourather.R
import com.zallerex.android.wouldyourather.models.Category
import com.zallerex.android.wouldyourather.models.Quiz

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import java.util.ArrayList

import org.koin.androidx.viewmodel.ext.android.viewModel

class QuizzesFragment : Fragment(),QuizCategory.ClickListener {

    /**
     * Created in initRecycler; each list update calls removeAllSections and then adds one section
     * per category.
     */
    private lateinit var adapter: SectionedRecyclerViewAdapter
    /**
     * Set in onAttach and cleared in onDetach, so clicks that arrive while detached are dropped by
     * the ?. calls.
     */
    private var listener : QuizzesFragmentListener? = null
    private lateinit var toasty: Toasty
    val viewModel by viewModel<QuizzesViewModel>()


    /**
     * The item count is read before `expanded` is flipped, and that same count is reported as
     * removed when collapsing or inserted when expanding, starting at position 0 of the section.
     */
    override fun onHeaderRootViewClicked(sectionTitle: String, section: QuizCategory) {
        val wasExpanded = section.expanded
        val previousItemsTotal = section.contentItemsTotal
        section.expanded = !wasExpanded
        adapter.notifyHeaderChangedInSection(section)

        if (wasExpanded) {
            adapter.notifyItemRangeRemovedFromSection(section, 0, previousItemsTotal)
        } else {
            adapter.notifyItemRangeInsertedInSection(section, 0, previousItemsTotal)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * playMode selects starting the quiz over editing it.
     */
    override fun onQuizClick(playMode: Boolean,quiz: Quiz) {
        if(playMode) {
            listener?.startQuiz(quiz)
        } else {
            listener?.editQuiz(quiz)
        }
    }

    override fun onFooterAddQuizClick(categoryTitle: String) {
        listener?.addNewQuiz(categoryTitle)
    }

    companion object {
        fun newInstance(): QuizzesFragment {
            return QuizzesFragment()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.quizzes_fragment, container, false)
        initRecycler(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toasty = Toasty(context)
        initObservers()

    }

    /**
     * Fails fast with a RuntimeException when the host does not implement the listener interface.
     */
    override fun onAttach(context: Context){
        super.onAttach(context)
        if (context is QuizzesFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement QuizzesFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The fetch runs on every start, so the list reloads each time the fragment becomes visible
     * again.
     */
    override fun onStart() {
        super.onStart()
        viewModel.fetchQuizzes()
    }

    private fun initRecycler(view: View) {
        adapter = SectionedRecyclerViewAdapter()
        val glm = GridLayoutManager(context, 3)
        // Headers span the full row, everything else takes one column
        glm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A header takes all 3 columns, and footers and quiz items take 1. For example, a
            // section with 4 quizzes and a footer lays out as a full-width header, then 3 cells,
            // then 2 cells.
            override fun getSpanSize(position: Int): Int {
                when (adapter.getSectionItemViewType(position)) {
                    SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER -> return 3
                    SectionedRecyclerViewAdapter.VIEW_TYPE_FOOTER -> return 1
                    else -> return 1
                }
            }
        }
        view.findViewById<RecyclerView>(R.id.quizsFragRecycler).layoutManager = glm
        view.findViewById<RecyclerView>(R.id.quizsFragRecycler).adapter = adapter
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and are
     * registered again with each new view.
     */
    private fun initObservers() {
        viewModel.progressData.observe(viewLifecycleOwner, Observer { isLoading -> // Update the UI
            handleProgress(isLoading)
        })

        viewModel.quizzesCategoryListData.observe(viewLifecycleOwner, Observer {
                categories -> //update UI
            handleQuizzesList(categories)
        })

        viewModel.errorEvent.observe(viewLifecycleOwner, object : Observer<QuizzesViewModel.ErrorEvent> {
            override fun onChanged(error: QuizzesViewModel.ErrorEvent?) {
                handleErrors(error)
            }
        })
    }

    /**
     * Only EMPTY_DATA and CANCELED_ERROR show a toast. NO_ERROR, UNKNOWN_ERROR and
     * WRONG_QUESTION_ID are ignored, so the NO_ERROR that the view model posts first has no
     * visible effect.
     */
    private fun handleErrors(error: QuizzesViewModel.ErrorEvent?) {
        if(error!= null) {
            when(error) {
                QuizzesViewModel.ErrorEvent.EMPTY_DATA -> {
                    toasty.primaryToasty(context, getString(R.string.no_quizzes_yet), Toast.LENGTH_SHORT, Gravity.BOTTOM)
                }

                QuizzesViewModel.ErrorEvent.CANCELED_ERROR -> {
                    toasty.warningToasty(context, getString(R.string.error_msg_canceled), Toast.LENGTH_LONG, Gravity.BOTTOM)
                }

                else -> {}
            }
        }
    }

    /**
     * A null list returns early and leaves the current sections in place. Otherwise the sections
     * are rebuilt from scratch in list order, each wired back to this fragment for clicks.
     */
    private fun handleQuizzesList(categories: java.util.ArrayList<Category>?) {
        if(categories == null) { return }
        adapter.removeAllSections()

        for (cat in categories) {
            val newCat = QuizCategory(cat.title, cat.quizzes)
            adapter.addSection(newCat)
            newCat.setListener(this)
        }

        adapter.notifyDataSetChanged()
    }

    override fun isDeveloperMode(): Boolean {
        return viewModel.isDeveloperMode()
    }

    override fun isUploadedByMe(id: String): Boolean {
        return viewModel.isUploadedByMe(id)
    }

    /**
     * A null value leaves the progress bar as it is.
     */
    private fun handleProgress(isLoading: Boolean?) {
        if (isLoading != null) {
            if (isLoading) {
                requireView().findViewById<ProgressBar>(R.id.quizzesFragPb).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ProgressBar>(R.id.quizzesFragPb).visibility = View.GONE
            }
        }
    }

    /**
     * Implemented by the hosting activity, which handles navigation for starting, editing and
     * adding quizzes.
     */
    interface QuizzesFragmentListener {
        fun startQuiz(quiz: Quiz)
        fun editQuiz(quiz: Quiz)
        fun addNewQuiz(categoryTitle: String)
    }
}
