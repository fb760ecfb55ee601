/*
 * Backs the main screen of a yes/no question app with Firebase: it reads questions from the
 * Realtime Database, hands them to the UI one per page, and writes votes, likes and rep changes
 * back as server-side increments. Results reach the UI only through LiveData: questionListData
 * carries the current page, errorEvent and navigationEvent carry one-shot outcomes, and
 * progressData brackets network calls. lastListResponse holds the paging state, and
 * getQuestionsList must fill it before getAdditionalQuestions can step through it. The user's own,
 * liked, rated and reported questions are kept in AppSettings and reconciled with each fresh
 * fetch. Remote config is set up and fetched when the model is created.
 */
package com.zallerex.android.wouldyourather.features.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.common.Constants
import com.zallerex.android.wouldyourather.common.ProgressData
import com.zallerex.android.wouldyourather.common.SingleLiveEvent
import com.zallerex.android.wouldyourather.common.comparators.QuestionRepComparator
import com.zallerex.android.wouldyourather.models.ListResponse
import com.zallerex.android.wouldyourather.models.Question
import com.yariksoffice.lingver.Lingver
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Collaborators are injected. In the code shown, database is used only to obtain the two node
 * references below.
 */
class MainViewModel(internal val appSettings: AppSettings,
                    private val database: FirebaseDatabase,
                    internal val remoteConfig: FirebaseRemoteConfig,
                    val firebaseMessaging: FirebaseMessaging,
                    val firebaseAnalytics:FirebaseAnalytics,
                    var languager: Lingver
) : ViewModel() {

    /**
     * Start and end calls bracket the database requests made below.
     */
    val progressData: ProgressData = ProgressData()
    /**
     * Holds the current page of questions. With one question per page, it holds at most one item
     * and is replaced on every page change.
     */
    val questionListData: MutableLiveData<ArrayList<Question>> = MutableLiveData()
    val remoteConfigData: MutableLiveData<Pair<String, String>> = MutableLiveData()
    val latestVersionData: MutableLiveData<String> = MutableLiveData()
    /**
     * Outcome codes for fetches and votes. NO_ERROR is posted on success so observers can clear an
     * earlier error.
     */
    val errorEvent: SingleLiveEvent<ErrorEvent> = SingleLiveEvent()
    /**
     * One-shot requests to the screen, such as news that an own question changed or vanished, or
     * the admin lists.
     */
    val navigationEvent: SingleLiveEvent<NavigationEvent> = SingleLiveEvent()

    /**
     * Root node of all questions. Vote and like counters are written to its children by question
     * id.
     */
    internal var questionsRef: DatabaseReference = database.getReference("questions")
    /**
     * Node read only for the admin list of reported questions.
     */
    internal var reportedQuestionsRef: DatabaseReference = database.getReference("alerts_panel")

    /**
     * Paging state shared by getQuestionsList and getAdditionalQuestions. results is the filtered
     * list, page is the 1-based current page and totalPages is the page count.
     */
    internal var lastListResponse:ListResponse? = null

    /**
     * ALREADY_VOTED refers to one question. ALREADY_VOTED_TO_ALL means every fetched public
     * question was already rated or reported. NO_MORE_QUESTIONS means a page outside 1..totalPages
     * was requested. EMPTY_DATA is posted only by the reported-questions read.
     */
    enum class ErrorEvent {
        NO_ERROR, FETCH_DATA_ERROR, CONNECTION_FAILED_ERROR, NO_MORE_QUESTIONS, CANCELED_ERROR, UNKNOWN_ERROR, ALREADY_VOTED, ALREADY_VOTED_TO_ALL, WRONG_QUESTION_ID,
        EMPTY_DATA
    }

    /**
     * Each subclass carries the data the screen needs to act on that event.
     */
    sealed class NavigationEvent {
        class YourQuestionDeleted(var questionTitle:String): NavigationEvent()
        class YouReportedQuestion(): NavigationEvent()
        class YouReportWasHelpful(var questionTitle:String): NavigationEvent()
        class YourQuestionIsUpdated(var question: Question): NavigationEvent()
        class ReportedQuestionsForAdmin(var list:ArrayList<Question>): NavigationEvent()
        class AllQuestionsForAdmin(var list:ArrayList<Question>): NavigationEvent()
    }

    init {
        // Page 0 before any fetch, so the default argument of getAdditionalQuestions points at
        // page 1.
        lastListResponse = ListResponse().apply {
            page = 0
        }
        // Allows a new remote config fetch only after 17 seconds have passed since the last one.
        // Until fetched values are activated, the defaults from AppSettings apply.
        val configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(17).build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(appSettings.getDefaultConfig())
        // fetchAndActivate is started without waiting for it. The coroutine below reads the config
        // separately through getRemoteConfig.
        remoteConfig.fetchAndActivate()

        // Lets the messaging SDK generate its token automatically.
        firebaseMessaging.isAutoInitEnabled = true

        viewModelScope.launch {
            getRemoteConfig()
        }
    }

    /**
     * ------------------- utility getters -----------------------
     */

    fun getMyQuestionsList(): ArrayList<Question> {
        return appSettings.myQuestionsList
    }

    fun getLikedQuestionsList(): ArrayList<Question>  {
        return appSettings.getLikedQuestionsList()
    }

    fun getDeveloperAccess(): Boolean {
        return appSettings.getDeveloperAccess()
    }

    /**
     * ------------------- end utility getters -----------------------
     */

    suspend fun addListObservation() {
        // Runs the given block object on Dispatchers.IO and suspends until it finishes.
        withContext(Dispatchers.IO, MainViewModelAddListObservationClosure2())
    }

    /**
     * Linear search by id through the locally stored reported questions. A question found here is
     * left out of the main list.
     */
    private fun isReportedAlready(questionId: String): Boolean {
        val repoQuestions = appSettings.reportedQuestions
        for (q in repoQuestions) {
            if (q.id == questionId)
                return true
        }

        return false
    }


    /**
     * Reads all questions once, with no lasting listener, and keeps only public ones. It orders
     * them, drops those already rated or reported, stores the result in lastListResponse and posts
     * page 1. Progress ends as soon as the snapshot or the failure arrives.
     */
    fun getQuestionsList() {
        progressData.startProgress()

        questionsRef.orderByChild("rep").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                progressData.endProgress()
                // The snapshot is read as a map from child key to Question. The map is null when
                // the node is missing.
                val map: HashMap<String, Question>? = dataSnapshot.getValue(MainViewModelGetQuestionsListOnDataChangeMapClosure1x1())

                if (map == null || map.isEmpty()) {
                    errorEvent.postValue(ErrorEvent.FETCH_DATA_ERROR)
                    return
                }

                val questionsCompleteList: ArrayList<Question> = ArrayList()

                // filter non public questions
                for ((_, value) in map) {
                    // A question with no isPublic value counts as public; only an explicit false
                    // hides it. Each kept entry is copied field by field into a new Question.
                    if (value.isPublic == null || value.isPublic == true) {
                        questionsCompleteList.add(Question(value.isPublic, value.id, value.title, value.yesText, value.noText, value.yesVotes, value.noVotes,
                            value.titleColor, value.titleTextColor, value.yesColor, value.noColor, value.yesTextColor, value.noTextColor,
                            value.yes2Color, value.no2Color, value.yesRotation, value.noRotation, value.yesImage, value.yesImageUploader, value.yesImageUploaderLink,
                            value.noImage, value.noImageUploader, value.noImageUploaderLink, value.rep, value.likes))

                    }
                }

                if (questionsCompleteList.isNotEmpty()) {
                    // sortWith is stable, so shuffling first gives questions with equal rep a
                    // random relative order. reverse then flips the comparator's order. For
                    // example, with reps 2, 5, 5 and an ascending comparator, the result is 5, 5,
                    // 2, with the two 5s in random order.
                    questionsCompleteList.shuffle()
                    questionsCompleteList.sortWith(QuestionRepComparator())
                    questionsCompleteList.reverse()


                    val questionsCompleteListUnRated: ArrayList<Question> = ArrayList()

                    for (question in questionsCompleteList) {
                        // Filtering happens after ordering, so the unrated list keeps the same
                        // order.
                        if (!isRatedAlready(question.id) && !isReportedAlready(question.id)) {
                            questionsCompleteListUnRated.add(question)
                        }
                    }

                    // Reconciliation gets the full public list, not the unrated one, so own and
                    // liked questions that were already rated still count as present.
                    updateSharedPrefsListIfNeeded(questionsCompleteList)

                    // When nothing is left to rate, the user is told, and the whole public list is
                    // shown again so the screen is not left empty.
                    if (questionsCompleteListUnRated.isEmpty()) {
                        errorEvent.postValue(ErrorEvent.ALREADY_VOTED_TO_ALL)
                        questionsCompleteListUnRated.addAll(questionsCompleteList)
                    }

                    lastListResponse?.apply {
                        results = questionsCompleteListUnRated
                        // one question per page
                        totalPages = ceil(results.size.toDouble() / 1).roundToInt()
                        errorEvent.postValue(ErrorEvent.NO_ERROR)

                        // show first page
                        page = 1
                        val questionsPerPage = ArrayList<Question>()
                        questionsPerPage.addAll(results.take(1))

                        questionListData.postValue(questionsPerPage)
                    }

                } else {
                    // Reached when every fetched question is marked non-public.
                    errorEvent.postValue(ErrorEvent.FETCH_DATA_ERROR)
                }
            }

            // A cancelled read is reported to the screen as a connection failure.
            override fun onCancelled(databaseError: DatabaseError) {
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
            }
        })
    }

    /**
     * Fire-and-forget wrapper. The work runs in viewModelScope and is cancelled together with the
     * model.
     */
    internal fun updateSharedPrefsList(questions: ArrayList<Question>) {
        viewModelScope.launch {
            updateSharedPrefsListProcess(questions)
        }
    }

    /**
     * Swaps the stored copy of each given question for the given one in the liked list and in the
     * own list, but only in a list that already held it. The removal result decides whether to
     * re-add. Lists are re-read after removal, so the append goes onto the current stored list and
     * the question moves to its end.
     */
    internal suspend fun updateSharedPrefsListProcess(questions: ArrayList<Question>) {
        withContext(Dispatchers.IO) {
            questions.forEach { question ->
                val removedFromLiked = appSettings.removeQuestionFromMyLikes(question)
                val removedFromMine = appSettings.removeQuestionFromMyList(question)

                val myUpdatedQuestions = appSettings.getMyQuestionsList()
                val updatedLikedQuestions = appSettings.getLikedQuestionsList()

                if (removedFromLiked) {
                    updatedLikedQuestions.add(question)
                    appSettings.setLikedQuestionsList(updatedLikedQuestions)
                }

                if (removedFromMine) {
                    myUpdatedQuestions.add(question)
                    appSettings.setMyQuestionsList(myUpdatedQuestions)
                }
            }
        }
    }

    private fun updateSharedPrefsListIfNeeded(questions: ArrayList<Question>) {
        viewModelScope.launch {
            updateSharedPrefsListIfNeededProcess(questions)
        }
    }

    /**
     * Compares the stored own and liked questions with a fresh fetch, and swaps each one it finds
     * for the fetched copy. An own question whose total vote count changed posts
     * YourQuestionIsUpdated. An own question missing from the fetch is removed and posts
     * YourQuestionDeleted. A liked question missing from the fetch is removed without any event.
     */
    internal suspend fun updateSharedPrefsListIfNeededProcess(questions: ArrayList<Question>) {
        withContext(Dispatchers.IO) {
            lateinit var responseQuestion: Question
            lateinit var responseQuestion2: Question
            var amountOfRates: Int

            val myQuestions = appSettings.getMyQuestionsList()
            val likedQuestions = appSettings.getLikedQuestionsList()

            // search for updates in my questions (maybe was rated)
            myQuestions.forEach { myQ ->
                var foundQuestion = false
                amountOfRates = 0

                for (q in questions) {
                    if (myQ.id == q.id) {
                        foundQuestion = true
                        responseQuestion = q
                        // The old total comes from the stored copy. For example, 3 yes and 2 no
                        // stored give 5; a fetched copy with 4 yes and 2 no gives 6, so an update
                        // is posted.
                        amountOfRates = myQ.yesVotes + myQ.noVotes
                        break
                    }
                }

                // A question absent from the fetch takes the else branch. This includes an own
                // question that getQuestionsList dropped because it is now non-public.
                if (foundQuestion) {
                    // Both the swap and the update event depend on the stored copy actually being
                    // removed.
                    if (appSettings.removeQuestionFromMyList(responseQuestion)) {
                        val myUpdatedQuestions = appSettings.getMyQuestionsList()
                        myUpdatedQuestions.add(responseQuestion)
                        appSettings.setMyQuestionsList(myUpdatedQuestions)

                        if (amountOfRates != responseQuestion.yesVotes + responseQuestion.noVotes) {
                            // The event carries the stored copy myQ, not the fetched one.
                            navigationEvent.postValue(NavigationEvent.YourQuestionIsUpdated(myQ))
                        }
                    }
                } else {
                    // we couldn't find a question from current list,
                    // that might mean you the question has been deleted
                    if (appSettings.removeQuestionFromMyList(myQ)) {
                        // Posted only when the removal found the question in the stored list.
                        navigationEvent.postValue(NavigationEvent.YourQuestionDeleted(myQ.title))
                    }
                }
            }

            // search for updates in liked questions (maybe was rated)
            likedQuestions.forEach { likedQ ->
                var foundQuestion = false

                for (q in questions) {
                    if (likedQ.id == q.id) {
                        foundQuestion = true
                        responseQuestion2 = q
                        break
                    }
                }

                if (foundQuestion) {
                    // Same swap as for own questions, but no event is posted.
                    if (appSettings.removeQuestionFromMyLikes(responseQuestion2)) {
                        val updatedLikedQuestions = appSettings.getLikedQuestionsList()
                        updatedLikedQuestions.add(responseQuestion2)
                        appSettings.setLikedQuestionsList(updatedLikedQuestions)
                    }
                } else {
                    // we couldn't find a question from current list,
                    // that might mean you the question has been deleted
                    appSettings.removeQuestionFromMyLikes(likedQ)
                }
            }
        }
    }

    // load items in steps (lazy load)
    fun getAdditionalQuestions(page: Int = lastListResponse!!.page + 1) {
        // The default page is computed at call time as one past the current page. A page outside
        // 1..totalPages posts NO_MORE_QUESTIONS and changes no state.
        if (page < 1 || (lastListResponse != null && page > lastListResponse!!.totalPages)) {
            errorEvent.postValue(ErrorEvent.NO_MORE_QUESTIONS)
            return
        }

        // Paging is served from memory, so progress starts and ends within this call.
        progressData.startProgress()

        lastListResponse?.apply {
            this.page = page
            errorEvent.postValue(ErrorEvent.NO_ERROR)
            val partialQuestions = ArrayList<Question>()
            // With one question per page, page p maps to index p-1. Both bounds are clamped to
            // results.size, so page 3 of a 5-item list yields index 2, and a page past the end
            // yields an empty list.
            for (i in Math.min((page - 1) * 1, results.size) until Math.min(page * 1, results.size)) {
                partialQuestions.add(results[i])
            }
            questionListData.postValue(partialQuestions)
        }

        progressData.endProgress()
    }

    /**
     * Launches the rep change in viewModelScope. It is called after successful votes and like
     * changes.
     */
    fun repQuestion(question: Question, repFactor:Int) {
        viewModelScope.launch {
            repQuestionProcess(question, repFactor)
        }
    }

    internal suspend fun repQuestionProcess(question: Question, repFactor:Int) {
        // Runs the block object on Dispatchers.IO with this model, the question and repFactor.
        withContext(Dispatchers.IO, MainViewModelRepQuestionProcessClosure2(this, question, repFactor))
    }

    internal suspend fun getRemoteConfig(): Task<Void> {
        // Returns the Task produced by the block object, which runs on Dispatchers.IO.
        return withContext(Dispatchers.IO, MainViewModelGetRemoteConfigClosure2(this))
    }

    /**
     * Returns false, with no write, when the question was already rated. true only means the
     * increment was sent; the outcome arrives later through errorEvent.
     */
    fun onVoteYes(question: Question): Boolean {
        progressData.startProgress()

        val yesRatedQuestion = appSettings.yesRatedQuestionsList
        val isAlreadyRated = isRatedAlready(question.id)

        if (isAlreadyRated) {
            progressData.endProgress()
            errorEvent.postValue(ErrorEvent.ALREADY_VOTED)
            return false
        } else {
            // ServerValue.increment adds on the server, so voters acting at the same time do not
            // overwrite each other's counts.
            questionsRef.child(question.id).child("yesVotes").setValue(ServerValue.increment(1)).addOnCompleteListener { task: Task<Void> ->
                progressData.endProgress()
                if (task.isSuccessful) {
                    errorEvent.postValue(ErrorEvent.NO_ERROR)

                    // The local count and the stored yes-rated list change only after the server
                    // write succeeds, so a failed write leaves the question open to rating.
                    question.yesVotes = question.yesVotes + 1
                    yesRatedQuestion.add(question)
                    appSettings.yesRatedQuestionsList = yesRatedQuestion

                    repQuestion(question, Constants.REP_VOTE_CLICK)
                } else if (task.isCanceled) {
                    errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
                } else {
                    errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)
                }
            }.addOnCanceledListener {
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
            }
            return true
        }
    }

    /**
     * Same flow as onVoteYes, applied to noVotes and the stored no-rated list.
     */
    fun onVoteNo(question: Question): Boolean {
        progressData.startProgress()

        val noRatedQuestion = appSettings.noRatedQuestionsList
        val isAlreadyRated = isRatedAlready(question.id)

        if (isAlreadyRated) {
            progressData.endProgress()
            errorEvent.postValue(ErrorEvent.ALREADY_VOTED)
            return false
        } else {
            questionsRef.child(question.id).child("noVotes").setValue(ServerValue.increment(1)).addOnCompleteListener { task: Task<Void> ->
                progressData.endProgress()
                if (task.isSuccessful) {
                    errorEvent.postValue(ErrorEvent.NO_ERROR)

                    question.noVotes = question.noVotes + 1
                    noRatedQuestion.add(question)
                    appSettings.noRatedQuestionsList = noRatedQuestion

                    repQuestion(question, Constants.REP_VOTE_CLICK)
                } else if (task.isCanceled) {
                    errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
                } else {
                    errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)
                }
            }.addOnCanceledListener {
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
            }
            return true
        }
    }

    /**
     * True when the question is in the stored own list. Otherwise it returns the developer access
     * flag, so a developer counts as the owner of every question.
     */
    fun isUploadedByMe(questionId: String): Boolean {
        val myQuestions = appSettings.getMyQuestionsList()
        myQuestions.forEach {
            if (it.id == questionId)
                return true
        }

        return getDeveloperAccess()
    }

    /**
     * Any non-null rating stored in AppSettings, whatever its value, marks the question as rated.
     */
    fun isRatedAlready(questionId: String): Boolean {
        return getRatingForQuestionId(questionId) != null
    }

    fun isLikedAlready(questionId: String): Boolean {
        return appSettings.isLikedAlready(questionId)
    }
    fun onLikeQuestion(question:Question):Boolean {
        // runBlocking blocks the calling thread until onLikeQuestionProcess returns. That method
        // only launches work and starts a write, so it returns at once.
        return runBlocking {
            onLikeQuestionProcess(this, question)
        }
    }

    private fun onLikeQuestionProcess(scope: CoroutineScope, question: Question): Boolean {
        // The liked state is read before anything changes. The launched block, the server write
        // and the return value all derive from it, and the return value is the new state.
        val isAlreadyLiked = isLikedAlready(question.id)

        // Runs on viewModelScope's main dispatcher. The question is first removed from likes and
        // then added back only if it was not liked before, which toggles it in the stored list.
        viewModelScope.launch {
            appSettings.removeQuestionFromMyLikes(question)
            if (!isAlreadyLiked) {
                val myLikedQuestions = appSettings.getLikedQuestionsList()
                myLikedQuestions.add(question)
                appSettings.setLikedQuestionsList(myLikedQuestions)
            }
        }

        likeOrUnlikeQuestion(question, !isAlreadyLiked)

        return !isAlreadyLiked
    }

    private fun likeOrUnlikeQuestion(question: Question, like:Boolean) {
        if (like) {
            // The local count is clamped at zero; the server-side decrement below is not.
            question.likes = max(0, question.likes + 1)
        } else {
            question.likes = max(0, question.likes - 1)
        }

        // Sends a server-side change of +1 or -1. On success, rep changes by REP_LIKE_CLICK or by
        // REP_UNLIKE_CLICK.
        questionsRef.child(question.id).child("likes").setValue(ServerValue.increment(if (like) 1 else -1)).addOnCompleteListener { task: Task<Void> ->
            progressData.endProgress()
            if (task.isSuccessful) {
                errorEvent.postValue(ErrorEvent.NO_ERROR)
                if (like) {
                    repQuestion(question, Constants.REP_LIKE_CLICK)
                } else {
                    repQuestion(question, Constants.REP_UNLIKE_CLICK)
                }
            } else if (task.isCanceled) {
                errorEvent.postValue(ErrorEvent.CANCELED_ERROR)
            } else {
                errorEvent.postValue(ErrorEvent.UNKNOWN_ERROR)
            }
        }.addOnCanceledListener {
            progressData.endProgress()
            errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
        }
    }

    /**
     * Delegates to AppSettings; null means the user has not rated the question.
     */
    fun getRatingForQuestionId(questionId: String): Boolean? {
        return appSettings.getRatingForQuestionId(questionId)
    }


    fun setDeveloperAccess() {
        appSettings.setDeveloperAccess()
    }

    fun getQuestion(questionId:String) {
        viewModelScope.launch {
            getQuestionProcess(questionId)
        }
    }

    /**
     * Runs the block object on Dispatchers.IO for the given id.
     */
    internal suspend fun getQuestionProcess(questionId: String) {
        withContext(Dispatchers.IO, MainViewModelGetQuestionProcessClosure2(this, questionId))
    }

    fun reportQuestion(question:Question) {
        viewModelScope.launch {
            reportQuestionProcess(question)
        }
    }

    internal suspend fun reportQuestionProcess(question:Question):Task<Void> {
        // Runs the block object on Dispatchers.IO and returns the Task it produces.
        return withContext(Dispatchers.IO, MainViewModelReportQuestionProcessClosure2(this, question))
    }

    /**
     * Reads the reported-questions node once, keeps public entries and hands them to the screen as
     * ReportedQuestionsForAdmin. An empty node, or one whose entries are all non-public, posts
     * EMPTY_DATA. There is no progress tracking, no ordering and no filtering by the user's own
     * ratings.
     */
    fun getReportedQuestionsForAdmin() {
        reportedQuestionsRef.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val map: HashMap<String, Question>? = dataSnapshot.getValue(MainViewModelGetReportedQuestionsForAdminOnDataChangeMapClosure1x1())

                if (map == null || map.isEmpty()) {
                    errorEvent.postValue(ErrorEvent.EMPTY_DATA)
                    return
                }

                val questionsCompleteList: ArrayList<Question> = ArrayList()

                // filter non public questions
                for ((_, value) in map) {
                    if (value.isPublic == null || value.isPublic == true) {
                        questionsCompleteList.add(Question(value.isPublic, value.id, value.title, value.yesText, value.noText, value.yesVotes, value.noVotes,
                            value.titleColor, value.titleTextColor, value.yesColor, value.noColor, value.yesTextColor, value.noTextColor,
                            value.yes2Color, value.no2Color, value.yesRotation, value.noRotation, value.yesImage, value.yesImageUploader, value.yesImageUploaderLink,
                            value.noImage, value.noImageUploader, value.noImageUploaderLink, value.rep, value.likes))

                    }
                }

                if (questionsCompleteList.isNotEmpty()) {
                    navigationEvent.postValue(NavigationEvent.ReportedQuestionsForAdmin(questionsCompleteList))
                } else {
                    errorEvent.postValue(ErrorEvent.EMPTY_DATA)
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
            }
        })
    }

    /**
     * Reads every question once, unordered, keeps public ones and posts AllQuestionsForAdmin. An
     * empty result posts FETCH_DATA_ERROR.
     */
    fun getAllQuestionsForAdmin() {
        questionsRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val map: HashMap<String, Question>? = dataSnapshot.getValue(MainViewModelGetAllQuestionsForAdminOnDataChangeMapClosure1x1())

                if (map == null || map.isEmpty()) {
                    errorEvent.postValue(ErrorEvent.FETCH_DATA_ERROR)
                    return
                }

                val questionsCompleteList: ArrayList<Question> = ArrayList()

                // filter non public questions
                for ((_, value) in map) {
                    if (value.isPublic == null || value.isPublic == true) {
                        questionsCompleteList.add(Question(value.isPublic, value.id, value.title, value.yesText, value.noText, value.yesVotes, value.noVotes,
                            value.titleColor, value.titleTextColor, value.yesColor, value.noColor, value.yesTextColor, value.noTextColor,
                            value.yes2Color, value.no2Color, value.yesRotation, value.noRotation, value.yesImage, value.yesImageUploader, value.yesImageUploaderLink,
                            value.noImage, value.noImageUploader, value.noImageUploaderLink, value.rep, value.likes))
                    }
                }

                if (questionsCompleteList.isNotEmpty()) {
                    navigationEvent.postValue(NavigationEvent.AllQuestionsForAdmin(questionsCompleteList))
                } else {
                    errorEvent.postValue(ErrorEvent.FETCH_DATA_ERROR)
                }
            }

            // A cancelled admin read is reported to the screen as a connection failure.
            override fun onCancelled(databaseError: DatabaseError) {
                errorEvent.postValue(ErrorEvent.CONNECTION_FAILED_ERROR)
            }
        })
    }
}
