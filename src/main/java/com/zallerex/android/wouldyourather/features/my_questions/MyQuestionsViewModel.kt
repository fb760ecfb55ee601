package com.zallerex.android.wouldyourather.features.my_questions

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.common.Constants
import com.zallerex.android.wouldyourather.common.ProgressData
import com.zallerex.android.wouldyourather.common.SingleLiveEvent
import com.zallerex.android.wouldyourather.common.comparators.QuestionLikeComparator
import com.zallerex.android.wouldyourather.common.comparators.QuestionRepComparator
import com.zallerex.android.wouldyourather.common.comparators.QuestionVoteComparator
import com.zallerex.android.wouldyourather.models.Question
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.math.ceil

class MyQuestionsViewModel(internal val appSettings: AppSettings, database: FirebaseDatabase) :
    ViewModel() {
    enum class ErrorEvent { NO_ERROR, CONNECTION_FAILED_ERROR, CANCELED_ERROR, UNKNOWN_ERROR }
    sealed class NavigationEvent {
        class YouReportedQuestion() : NavigationEvent()
    }

    val errorEvent = SingleLiveEvent<ErrorEvent>()
    val navigationEvent = SingleLiveEvent<NavigationEvent>()
    val questionListData = MutableLiveData<ArrayList<Question>>()
    val moreDataPending = MutableLiveData<Boolean>()

    internal var questionsRef: DatabaseReference
    internal var reportedQuestionsRef: DatabaseReference


    init {
        // Questions are stored under the questions node, and reports under alerts_panel.
        questionsRef = database.getReference("questions")
        reportedQuestionsRef = database.getReference("alerts_panel")
    }

    /**
     * This is the actual whole list, as it was handed to loadList
     */
    private val wholeListData = MutableLiveData<ArrayList<Question>>()


    /**
     * posts the user's myquestionslist saved in his appsettings
     * into the local 'questionListData'
     */
    fun getMyQuestionsList() {
        val list = appSettings.getMyQuestionsList()
        this.questionListData.postValue(list)
    }

    /**
     * changes the reputation of a question by the given factor
     */
    fun repQuestion(question: Question, repFactor: Int) {
        viewModelScope.launch {
            repQuestionProcess(question, repFactor)
        }
    }

    private suspend fun repQuestionProcess(question: Question, repFactor: Int) {
        // The reputation change runs on the IO dispatcher, away from the main thread.
        withContext(Dispatchers.IO, MyQuestionsViewModelRepQuestionProcessClosure2(this, question, repFactor))
    }


    /**
     * replaces the saved copies of these questions in the liked list and in the myquestions list
     * with the given versions
     */
    fun updateSharedPrefsList(questions: ArrayList<Question>) {
        viewModelScope.launch {
            updateSharedPrefsListProcess(questions)
        }
    }

    private suspend fun updateSharedPrefsListProcess(questions: ArrayList<Question>) {
        withContext(Dispatchers.IO) {
            for (question in questions) {
                // update the appSettings to be up to date

                // remember in which lists the question was before updating
                val isRemovedFromLikedList = appSettings.removeQuestionFromMyLikes(question)
                val isRemovedFromMyList = appSettings.removeQuestionFromMyList(question)

                // The lists are read after the removals, so the add below cannot leave a
                // duplicate. A question that was in neither list is never added.
                var myQuestions = appSettings.getMyQuestionsList()
                var likedQuestions = appSettings.getLikedQuestionsList()

                // if this question existed in the myLikes list, make sure it returns to be there
                if (isRemovedFromLikedList) {
                    likedQuestions.add(question)
                    appSettings.setLikedQuestionsList(likedQuestions)
                }
                // if this question existed in the myquestions list, make sure it returns to be there
                if (isRemovedFromMyList) {
                    myQuestions.add(question)
                    appSettings.setMyQuestionsList(myQuestions)
                }
            }
        }
    }


    /**
     * checks if the user added a rating to this Question in the past from appsettings
     */
    fun isRatedAlready(questionId: String): Boolean {
        // A null rating means the user never rated this question. A true or false value counts as
        // rated.
        return appSettings.getRatingForQuestionId(questionId) != null
    }

    fun getRatingForQuestionId(questionId: String): Boolean? {
        return appSettings.getRatingForQuestionId(questionId)
    }


    /**
     * checks if the user added a like to this question in the past from appsettings
     */
    fun isLikedByMe(questionId: String): Boolean {
        return appSettings.isLikedAlready(questionId)
    }


    /**
     * filters the main local mutable livedata list that is being used to populate the adapter with filtering
     * options... lots of details in the Comparators impl
     */
    val progressData = ProgressData()
    fun filterByLikes() {
        val list = questionListData.value
        progressData.startProgress()
        if (list != null) {
            // An empty or missing list posts nothing, but progress is still ended.
            if (!list.isEmpty()) {
                // The comparator sorts ascending and the reverse makes it descending. This sorts
                // in place the same list the LiveData holds.
                list.sortWith(QuestionLikeComparator())
                list.reverse()
                questionListData.postValue(list)
            }
        }
        progressData.endProgress()
    }

    fun filterByVotes() {
        val list = questionListData.value
        progressData.startProgress()
        if (list != null) {
            if (!list.isEmpty()) {
                list.sortWith(QuestionVoteComparator())
                list.reverse()
                questionListData.postValue(list)
            }
        }
        progressData.endProgress()
    }

    fun filterByReputation() {
        val list = questionListData.value
        progressData.startProgress()
        if (list != null) {
            if (!list.isEmpty()) {
                list.sortWith(QuestionRepComparator())
                list.reverse()
                questionListData.postValue(list)
            }
        }
        progressData.endProgress()
    }


    /**
     * triggered when we click the like button on a question
     * this process ensures that we update the db accordingly
     * and also the shared prefs updated accordingly
     */
    fun onLikeQuestion(question: Question): Boolean {
        //if i already liked the question, update firebase accordingly as unlike, and shared prefs accordingly
        return runBlocking {
            onLikeQuestionProcess(question)
        }
    }

    private fun CoroutineScope.onLikeQuestionProcess(question: Question): Boolean {
        // we gotta check if we already liked this question
        val isLiked = isLikedByMe(question.id)

        // update the shared prefs accordingly before anything to minimize impact on UI
        viewModelScope.launch {
            // The remove always runs and the question is re-added only when liking. Liking or
            // unliking therefore never leaves two saved copies.
            appSettings.removeQuestionFromMyLikes(question)
            if (!isLiked) {
                var likedQuestions = appSettings.getLikedQuestionsList()
                likedQuestions.add(question)
                appSettings.setLikedQuestionsList(likedQuestions)
            }
        }

        // The toggled value drives the count change, the database write and the returned result.
        likeOrUnlikeQuestion(question, !isLiked)

        // return (true) if we managed to like the question
        return !isLiked
    }

    private fun likeOrUnlikeQuestion(question: Question, liked: Boolean) {
        // edit question parameters
        if (liked) {
            // The count never goes below zero, so unliking at 0 likes writes 0.
            question.likes = Math.max(0, question.likes + 1)
        } else {
            question.likes = Math.max(0, question.likes - 1)
        }

        // write to DB
        questionsRef.child(question.id).child("likes").setValue(question.likes)
            .addOnCompleteListener { task: Task<Void?> ->
                progressData.endProgress()
                if (task.isSuccessful) {
                    errorEvent.postValue(ErrorEvent.NO_ERROR)
                    // for rep constants - see constants class
                    if (liked)
                        repQuestion(question, Constants.REP_LIKE_CLICK)
                    else
                        repQuestion(question, Constants.REP_UNLIKE_CLICK)
                } else if (task.isCanceled) {
                    errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
                } else {
                    errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)
                }
            }
            .addOnCanceledListener {
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
            }
    }


    /**
     * loads up the whole MyQuestionsList that we got from the outside - e.g from the shared prefs
     * into the local 'questionListData'
     */
    fun loadList(list: ArrayList<Question>) {
        viewModelScope.launch {
            loadListProcess(list)
        }
    }

    private suspend fun loadListProcess(list: ArrayList<Question>) {
        withContext(Dispatchers.IO)
        {
            progressData.startProgress()
            wholeListData.postValue(list)
            // Only the first 20 questions are shown at first. getMoreQuestions extends the list
            // from wholeListData in steps of 20.
            if (list.size > 20) {
                val li = list.subList(0, 20).toList() as ArrayList<Question>
                questionListData.postValue(li)
                moreDataPending.postValue(true)
            } else {
                questionListData.postValue(list)
                moreDataPending.postValue(false)
            }

            progressData.endProgress()
        }
    }

    /**
     * checks if a question with this id exists in My questions from shared prefs
     */
    fun isUploadedByMe(id: String): Boolean {
        return appSettings.isUploadedByMe(id)
    }

    /**
     * puts this question inside Alerts
     */
    fun reportQuestion(question: Question) {
        viewModelScope.launch {
            reportQuestionProcess(question)
        }
    }

    private suspend fun reportQuestionProcess(question: Question): Task<Void> {
        return withContext(Dispatchers.IO, MyQuestionsViewModelReportQuestionProcessClosure2(this, question))
    }


    /**
     * returns if the saved settings acknowledge that we're on a dev auth
     */
    fun getDeveloperAccess(): Boolean {
        return appSettings.developerAccess
    }


    /**
     * undo an upload
     */
    fun deleteQuestion(question: Question) {
        progressData.startProgress()
        questionsRef!!.child(question.id).removeValue()
            .addOnCompleteListener { task: Task<Void?> ->
                progressData.endProgress()
                // Saved lists are cleared only after the server delete succeeds. On failure they
                // keep the question.
                if (task.isSuccessful) {
                    errorEvent.postValue(ErrorEvent.NO_ERROR)
                    appSettings.removeQuestionFromMyList(question)
                    appSettings.removeQuestionFromMyLikes(question)
                    // The report entry is removed too, so a deleted question does not stay under
                    // alerts_panel.
                    deleteReport(question)
                } else if (task.isCanceled) {
                    errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
                } else {
                    errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)
                }
            }
            .addOnCanceledListener {
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
            }
            .addOnFailureListener {
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
            }
    }


    /**
     * deletes this question from reported question... used when the owner deletes his question
     */
    fun deleteReport(question: Question) {
        progressData.startProgress()
        reportedQuestionsRef!!.child(question.id).removeValue()
            .addOnCompleteListener { task: Task<Void?> ->
                progressData.endProgress()
                if (task.isSuccessful) {
                    errorEvent.postValue(ErrorEvent.NO_ERROR)
                    appSettings.removeQuestionFromReportedList(question)
                } else if (task.isCanceled) {
                    errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
                } else {
                    errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)
                }
            }
            .addOnCanceledListener {
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
            }
            .addOnFailureListener {
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
            }
    }

    fun getMoreQuestions(page: Int) {
        viewModelScope.launch {
            getMoreQuestionsProcess(page)
        }
    }

    private suspend fun getMoreQuestionsProcess(requestedPage: Int) {
        withContext(Dispatchers.IO)
        {
            progressData.startProgress()
            // Assumes a list was earlier handed to loadList.
            val wholeList = wholeListData.value as ArrayList<Question>
            // Pages hold 20 questions each, matching the first slice in loadListProcess. With 45
            // questions, ceil(45 / 20.0) gives 3 pages.
            val pageCount = ceil(wholeList.size / 20.0).toInt() // how many pages possible

            // A page outside 1..pageCount only clears the pending flag and leaves the shown list
            // unchanged.
            if (1 > requestedPage || pageCount < requestedPage)
            {
                moreDataPending.postValue(false)
            }
            else {
                // Page 2 of 3 shows the first 40 questions with more pending. Page 3 shows all 45
                // with nothing pending.
                moreDataPending.postValue(requestedPage < pageCount)
                // Pages accumulate from the start of the list, so page N shows every question up
                // to N * 20 rather than only that page.
                val li = ArrayList(wholeList.subList(0, Math.min(wholeList.size, requestedPage*20)))
                questionListData.postValue(li)
            }
            progressData.endProgress()
        }
    }
}
