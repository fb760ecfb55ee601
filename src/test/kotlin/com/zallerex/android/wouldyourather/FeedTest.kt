/*
 * Drives the question feed in MainActivity end to end under Robolectric against the database
 * prepared by AppTest: ordering and filtering, voting, likes, reports, sharing, deep links and
 * shared text. Each test seeds questions with put and user state through settings, opens the feed,
 * and then acts through real clicks and synthetic touch events. It checks both the rows shown and
 * what was written back to the database and settings. Helpers treat the first RecyclerView child
 * as the question in view.
 */
package com.zallerex.android.wouldyourather

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.database.GenericTypeIndicator
import com.skydoves.progressview.ProgressView
import com.varunest.sparkbutton.SparkButton
import com.zallerex.android.wouldyourather.features.MainActivity
import com.zallerex.android.wouldyourather.features.main.MainFragment
import com.zallerex.android.wouldyourather.features.main.MainViewModel
import com.zallerex.android.wouldyourather.models.Answer
import com.zallerex.android.wouldyourather.models.Question
import com.zallerex.android.wouldyourather.models.Quiz
import com.zallerex.android.wouldyourather.models.QuizQuestion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The question feed (MainActivity's middle page). A phone-sized screen, so that a question row fits on it. */
@Config(qualifiers = "w411dp-h891dp")
class FeedTest : AppTest() {
    /**
     * First attached child of the feed list, taken as the question currently in view.
     */
    private fun MainActivity.row(): View? = findViewById<RecyclerView>(R.id.mainFragRecycler).getChildAt(0)
    private fun MainActivity.shownTitle() = row()?.findViewById<TextView>(R.id.questionListItemTitle)?.text?.toString()
    private fun MainActivity.tap(id: Int) = click(row()!!.findViewById(id))
    /**
     * Launches MainActivity and moves the pager to the feed with the menu button.
     */
    private fun feed() = launch().also { click(it.findViewById(R.id.menuFragShowQuestionsBtn)) }
    /**
     * Opens MainActivity with an ACTION_VIEW intent, as a tapped link would.
     */
    private fun link(url: String) = launch(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    /**
     * Counts how often one message was toasted during the test, so a single toast can be told
     * apart from repeated ones.
     */
    private fun toasted(id: Int) = toasts().count { it == context.getString(id) }

    /** One finger on [view], one step (action, y) every 50 ms. */
    private fun touch(view: View, vararg steps: Pair<Int, Float>) {
        // All events share one down time and are 50 ms apart in event time; x is the view's
        // horizontal centre.
        val t = SystemClock.uptimeMillis()
        steps.forEachIndexed { i, (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, action, view.width / 2f, y, 0)) }
        settle()
    }

    /** Drags the feed down past the trigger. Robolectric doesn't draw, so the spinner's animation end comes as a drawn frame would give it. */
    private fun pullToRefresh(activity: MainActivity) {
        val layout = activity.findViewById<SwipeRefreshLayout>(R.id.mainFragPullToRefresh)
        // Down at y 10, eight moves from 60 to 410 in 50 px steps, then up at 410: a 400 px drag,
        // enough to pass the refresh trigger.
        touch(layout, MotionEvent.ACTION_DOWN to 10f, *(1..8).map { MotionEvent.ACTION_MOVE to 10f + 50 * it }.toTypedArray(), MotionEvent.ACTION_UP to 410f)
        assertTrue(layout.isRefreshing)
        // The spinner is taken as the layout's first child that is not the RecyclerView.
        val spinner = (0 until layout.childCount).map { layout.getChildAt(it) }.first { it !is RecyclerView }
        // onAnimationEnd is not public on View, hence the reflection; calling it lets the refresh
        // go on as it would after the spinner's animation.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        settle()
    }

    /** The bottom "menu" button: the add-question row is appended and scrolled to. */
    private fun openRow(activity: MainActivity) { click(activity.findViewById(R.id.changeableFragMenuButton)); pass(1000) }


    /** What the share chooser, the last activity [activity] started, offers to send. */
    private fun sent(activity: MainActivity): Intent = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT)!!

    @Test
    fun browsesPublicQuestionsHighestRepFirstLeavingOutVotedAndReported() {
        val activity = feed()
        // The feed loaded before any question existed, so one fetch-error toast is expected.
        assertEquals(1, toasted(R.string.error_msg_fetch_data))
        put("questions/a", question("a", "Alpha", rep = 5))
        put("questions/b", question("b", "Bravo", rep = 9))
        put("questions/c", question("c", "Charlie", rep = 1))
        // d is private, e is already voted yes and f is reported, so none should show, leaving
        // Bravo (9), Alpha (5), Charlie (1) in rep order.
        put("questions/d", question("d", "Delta", rep = 20).apply { isPublic = false })
        put("questions/e", question("e", "Echo", rep = 30))
        put("questions/f", question("f", "Foxtrot", rep = 40))
        settings.yesRatedQuestionsList = arrayListOf(question("e", "Echo"))
        settings.setReportedQuestions(arrayListOf(question("f", "Foxtrot")))

        // The refresh reloads after the seeding, with the highest rep first.
        pullToRefresh(activity)
        assertEquals("Bravo", activity.shownTitle())
        click(activity.findViewById(R.id.changeableFragNextButton))
        assertEquals("Alpha", activity.shownTitle())
        click(activity.findViewById(R.id.changeableFragNextButton))
        assertEquals("Charlie", activity.shownTitle())
        click(activity.findViewById(R.id.changeableFragNextButton))
        // Past the last question, next shows the no-more toast instead of another row.
        assertEquals(1, toasted(R.string.error_msg_no_more))
        // A second refresh starts again from the top.
        pullToRefresh(activity)
        assertEquals("Bravo", activity.shownTitle())
    }

    @Test
    fun whenAllAreVotedTheFeedShowsThemAgainWithTheMessage() {
        put("questions/a", question("a", "Alpha"))
        settings.yesRatedQuestionsList = arrayListOf(question("a", "Alpha"))
        val activity = feed()
        // The only question is already voted, so the feed shows it again as results; the title is
        // checked exactly, trailing space included.
        assertEquals("Results: Alpha ", activity.shownTitle())
        assertEquals(1, toasted(R.string.already_voted_all))
    }

    @Test
    fun voteCountsOnceRaisesRepAndShowsTheResult() {
        put("questions/a", question("a", "Alpha", rep = 5).apply { yesVotes = 3; noVotes = 1 })
        val activity = feed()
        put("questions/a/yesVotes", 4) // another user's vote since the feed read 3
        activity.tap(R.id.questionListItemYesBtn)
        val row = activity.row()!!
        val shown = listOf(R.id.questionListItemYesBtnVotesText, R.id.questionListItemNoBtnVotesText,
            R.id.questionListItemResultPercent, R.id.questionListItemResultVotes).map { row.findViewById<TextView>(it).text.toString() }
        // The display uses the feed's copy plus this vote: yes 3 + 1 = 4, total 5, 4 / 5 = 80%.
        // The store adds to its own value, 4 + 1 = 5, and rep goes from 5 to 7.
        assertEquals(listOf("4 votes", "1 votes", "80% answered like you", "5 votes"), shown)
        assertEquals(listOf(80f, 20f), listOf(R.id.myQuesFragYesProgressView, R.id.noProgressView).map { row.findViewById<ProgressView>(it).progress })
        readQuestion("a")!!.let { assertEquals(listOf(5, 1, 7), listOf(it.yesVotes, it.noVotes, it.rep)) }
        assertEquals(listOf("a"), settings.yesRatedQuestionsList.map { it.id })

        // A second tap is refused: the yes count stays at 5 and the already-voted toast shows
        // once.
        activity.tap(R.id.questionListItemYesBtn)
        assertEquals(5, readQuestion("a")!!.yesVotes)
        assertEquals(1, toasted(R.string.error_msg_already_voted))
    }

    @Test
    fun likeButtonOrDoubleTapAddsALikeAndASecondLikeTakesItBack() {
        put("questions/a", question("a", "Alpha").apply { likes = 2 })
        val activity = feed()
        put("questions/a/likes", 3); put("questions/a/noVotes", 1) // another user's like and vote since the feed read the question
        fun likes() = readQuestion("a")!!.likes to settings.likedQuestionsList.map { it.id }
        // The store goes from 3 to 4 likes while the label shows the feed's 2 + 1 = 3, and rep
        // ends at 5.
        activity.tap(R.id.spark_button)
        assertEquals(4 to listOf("a"), likes())
        assertEquals("3 likes", activity.row()!!.findViewById<TextView>(R.id.questionListItemLikeCount).text.toString())
        assertEquals(5, readQuestion("a")!!.rep)
        // The second tap takes the like back: the store returns to 3 and the id leaves the liked
        // list.
        activity.tap(R.id.spark_button)
        assertEquals(3 to emptyList<String>(), likes())

        activity.tap(R.id.questionListItemNoBtn) // after a vote the question area takes double taps
        val area = activity.row()!!.findViewById<View>(R.id.doubleTapField)
        val y = area.height / 2f
        // Two taps 50 ms apart count as a double tap, which likes again (4); the earlier no vote
        // is stored as 1 + 1 = 2.
        touch(area, MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_UP to y, MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_UP to y)
        assertEquals(4 to listOf("a"), likes())
        assertEquals(2, readQuestion("a")!!.noVotes)
    }

    @Test
    fun inAListALikeTogglesTheTappedRowAndAVoteStaysWithItsQuestion() {
        // Six questions with one no vote each; Q2 is liked and Q2 to Q6 are already voted no.
        val questions = (1..6).map { question("$it", "Q$it").apply { noVotes = 1 } }
        questions.forEach { put("questions/${it.id}", it) }
        settings.likedQuestionsList = arrayListOf(questions[1])
        settings.noRatedQuestionsList = ArrayList(questions.drop(1))
        val activity = feed().apply { onAllQuestionsListClicked(ArrayList(questions)); settle() } // as the my-questions page's "show all"
        val list = activity.findViewById<RecyclerView>(R.id.mainFragRecycler)
        // Scrolling away and back binds the top row again before it is tapped.
        list.scrollToPosition(1); settle(); list.scrollToPosition(0); settle()
        // The tapped row is Q1, which was not liked, so its button must now be checked.
        activity.tap(R.id.spark_button)
        assertTrue(activity.row()!!.findViewById<SparkButton>(R.id.spark_button).isChecked)

        // After a yes vote on Q1, each row for Q2 to Q6 (one no vote, voted no) must keep its own
        // 100% result while rows are recycled, rather than picking up Q1's vote.
        activity.tap(R.id.questionListItemYesBtn)
        repeat(6) {
            // Half-screen steps make rows recycle and rebind over the six passes.
            list.scrollBy(0, list.height / 2); settle()
            (0 until list.childCount).map { list.getChildAt(it) }.filter { list.getChildAdapterPosition(it) > 0 }.forEach {
                assertEquals("100${context.getString(R.string.percent_rated_like_you)}", it.findViewById<TextView>(R.id.questionListItemResultPercent).text.toString())
            }
        }
    }

    @Test
    fun aRefusedRepWriteIsNotReportedAsDone() {
        put("questions/a", question("a", "Alpha"))
        val activity = feed()
        val events = ArrayList<MainViewModel.ErrorEvent>()
        // Reaches the MainFragment inside the pager through the child fragment managers, so its
        // view model's errors can be observed.
        activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<MainFragment>().single()
            .viewModel.errorEvent.observeForever { events.add(it) }
        events.clear() // the feed's load
        // From here on, writes under questions fail.
        database.refuseWrites("questions")
        activity.tap(R.id.questionListItemShareBtn) // a share adds to the question's rep
        // The failed rep write must not produce any error event.
        assertEquals(emptyList<MainViewModel.ErrorEvent>(), events)
    }

    @Test
    fun reportYesSendsItToAlertsAndMovesOnNoOnlyAnswers() {
        put("questions/a", question("a", "Alpha", rep = 50))
        put("questions/b", question("b", "Bravo", rep = 1))
        val activity = feed()
        // Finds the latest dialog's button by its visible text.
        fun press(button: String) = click(find(ShadowDialog.getLatestDialog().window!!.decorView, button)!!)
        val reported = object : GenericTypeIndicator<Question>() {}

        activity.tap(R.id.questionListItemReportBtn)
        // No only answers with a toast; nothing is written under alerts_panel.
        press("No")
        assertEquals(1, toasted(R.string.if_you_hurt))
        assertNull(read("alerts_panel/a", reported))

        activity.tap(R.id.questionListItemReportBtn)
        press("Yes")
        // Yes stores the question under alerts_panel with the same id and records it as reported.
        assertEquals("Alpha", read("alerts_panel/a", reported)!!.title)
        assertEquals(listOf("a"), settings.reportedQuestions.map { it.id })
        assertEquals(1, toasted(R.string.report_sent_text))
        // Within 1.6 s the feed moves on to the next question, Bravo.
        pass(1600)
        assertEquals("Bravo", activity.shownTitle())
    }

    @Test
    fun shareAsksForStorageOnceThenSendsScreenshotOrIfRefusedTheText() {
        put("questions/a", question("a", "Alpha"))
        // Every share ends with this line, whether it is sent as text or as an image.
        val link = "\nhttp://share-site.example/a"

        val refusing = feed()
        refusing.tap(R.id.questionListItemShareBtn)
        // The first share asks only for WRITE_EXTERNAL_STORAGE.
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), shadowOf(refusing).lastRequestedPermission.requestedPermissions.toList())
        // The denial is handed straight to the activity with request code 420.
        refusing.onRequestPermissionsResult(420, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_DENIED))
        // After the denial, a second share sends plain text and does not ask again.
        refusing.tap(R.id.questionListItemShareBtn)
        val text = sent(refusing)
        assertEquals("text/plain", text.type)
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link))

        val granting = feed()
        granting.tap(R.id.questionListItemShareBtn)
        shadowOf(granting).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE) // the system grants READ with WRITE
        granting.onRequestPermissionsResult(420, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED))
        granting.tap(R.id.questionListItemShareBtn)
        val image = sent(granting)
        assertEquals("image/jpeg", image.type)
        assertTrue(image.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link))
        // The image file is looked up by the URI's last path segment under external storage and
        // must not be empty.
        val screenshot = image.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment!!
        assertTrue(File(Environment.getExternalStorageDirectory(), screenshot).length() > 0)
    }

    @Test
    fun deepLinksOpenTheQuestionOrQuizAndOtherLinksAreBroken() {
        // An id in the database's push-key form; the link's path segment is the question id.
        val id = "-Nq0000000000000001A"
        put("questions/$id", question(id, "Deep", rep = 5))
        put("questions/b", question("b", "Bravo", rep = 10))
        val linked = link("http://deeplinkhost.example/$id")
        assertEquals(1, linked.findViewById<ViewPager2>(R.id.mainActViewPager).currentItem)
        assertEquals("Deep", linked.shownTitle())
        // Opening a question through a link raises its rep from 5 to 8.
        assertEquals(8, readQuestion(id)!!.rep)
        assertEquals(0, toasted(R.string.broken_link))

        // An unknown id gives the broken-link toast and falls back to the usual feed top, Bravo,
        // whose rep 10 beats Deep's 8.
        assertEquals("Bravo", link("http://deeplinkhost.example/-Nq0000000000000009Z").shownTitle())
        assertEquals(1, toasted(R.string.broken_link))
        // A path that is not an id counts as broken too.
        link("http://deeplinkhost.example/somewhere")
        assertEquals(2, toasted(R.string.broken_link))

        val quizId = "-Nq0000000000000002B"
        // Quizzes are stored under quizzes/<category>/<id>, while the link carries only the id.
        put("quizzes/Fun/$quizId", Quiz().apply {
            this.id = quizId; title = "Quiz T"; category = "Fun"
            questions = arrayListOf(QuizQuestion().apply { title = "Q?"; answers = arrayListOf(Answer("A"), Answer("B")) })
        })
        // A quiz link makes MainActivity start another activity, which shows the quiz title.
        val quiz = next(link("http://deeplinkhost.example/quiz/$quizId"))
        assertTrue(texts(quiz.window.decorView).contains("Quiz T"))

        assertFalse(settings.developerAccess)
        link("http://deeplinkhost.example/getAdminAccess")
        assertTrue(settings.developerAccess)
    }

    @Test
    fun sevenTapsOnEmptyLikedGiveDeveloperAccess() {
        put("questions/a", question("a", "Alpha"))
        val activity = feed()
        // Opens the add-question row, which holds the liked button.
        openRow(activity)
        val liked = activity.findViewById<View>(R.id.questionListItemShowLikesBtn)
        // Nothing is liked; six taps are not enough and the seventh grants access.
        repeat(6) { click(liked) }
        assertFalse(settings.developerAccess)
        click(liked)
        assertTrue(settings.developerAccess)
    }

    @Test
    fun sharedTextOpensTheQuestionEditorWithItAsTitle() {
        // A text share sent to MainActivity is passed on to the question editor, which is started
        // next.
        val editor = next(launch(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "fly or swim")))
        assertEquals("fly or swim", editor.findViewById<TextView>(R.id.addFragTitle).text.toString())
    }
}
