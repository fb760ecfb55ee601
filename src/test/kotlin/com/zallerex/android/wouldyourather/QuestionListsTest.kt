/*
 * Drives the question lists screen through the whole app under Robolectric. Each test seeds the
 * fake database with put and the local lists through settings before launch, then clicks real
 * views and checks rows, toasts, stored data and settings. Every test first reaches the feed's
 * add-question row with toAddQuestionRow, because the buttons that open the my, liked, reported
 * and all lists sit on that row. Row helpers look up views by adapter position, so a row must be
 * scrolled into layout before row(i) can return it. A null list means the lists screen is gone,
 * which is how the tests tell that the app went back to the feed.
 */
package com.zallerex.android.wouldyourather

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.GenericTypeIndicator
import com.zallerex.android.wouldyourather.features.MainActivity
import com.zallerex.android.wouldyourather.models.Question
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The my / liked / reported / all questions lists (MyQuestionsFragment). */
class QuestionListsTest : AppTest() {
    /** Starts the app, goes to the feed and scrolls to its add-question row (shown by the bottom "menu" button). */
    private fun MainActivity.toAddQuestionRow(): MainActivity {
        // A feed question is seeded so the feed has at least one row before the scroll to its end.
        put("questions/feed", question("feed", "Feed"))
        // If the app opens on a screen without the feed recycler, the show-questions button is
        // clicked first to reach the feed.
        if (findViewById<View>(R.id.mainFragRecycler) == null) click(findViewById(R.id.menuFragShowQuestionsBtn))
        click(findViewById(R.id.changeableFragMenuButton))
        // Scrolling far more than any row's height brings the last row, the add-question row, into
        // layout.
        findViewById<RecyclerView>(R.id.mainFragRecycler).scrollBy(0, 10000); settle()
        return this
    }
    private val MainActivity.list get() = findViewById<RecyclerView>(R.id.myQuestionsFragRecycler)
    /**
     * Throws if the holder at position i is not laid out, so callers scroll to that position
     * first.
     */
    private fun MainActivity.row(i: Int): View = list.findViewHolderForAdapterPosition(i)!!.itemView
    private fun MainActivity.title() = findViewById<TextView>(R.id.myQuesTitle).text.toString()
    private fun MainActivity.tapInRow(i: Int, id: Int) = click(row(i).findViewById(id))
    /**
     * Null when the feed recycler is gone or has no children; otherwise the title of its first
     * child.
     */
    private fun MainActivity.feedTitle() = findViewById<RecyclerView>(R.id.mainFragRecycler)
        ?.getChildAt(0)?.findViewById<TextView>(R.id.questionListItemTitle)?.text?.toString()
    private fun expanded(row: View) = row.findViewById<View>(R.id.myQuesExpandableLayout).visibility == View.VISIBLE
    private fun votes(n: Int) = "$n ${context.getString(R.string.common_votes)}"
    private fun q(id: String, rep: Int = 0, likes: Int = 0, yes: Int = 0, no: Int = 0) =
        question(id, "T$id", rep).apply { this.likes = likes; yesVotes = yes; noVotes = no }
    /**
     * Clicks the first view in the dialog whose text matches; first() throws
     * NoSuchElementException when none does.
     */
    private fun press(dialog: Dialog, text: String) {
        val found = ArrayList<View>()
        dialog.window!!.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        click(found.first())
    }
    /** The user's own questions: on the server and in the app's list (the feed drops the ones the server lost). */
    private fun mine(vararg questions: Question) {
        questions.forEach { put("questions/${it.id}", it) }
        settings.setMyQuestionsList(arrayListOf(*questions))
    }
    /**
     * Clicks the positive button of the most recent dialog, which is the confirm step after delete
     * and dismiss.
     */
    private fun yes() = ((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick().also { settle() }
    private fun exists(path: String) = read(path, object : GenericTypeIndicator<Map<String, Any>>() {}) != null

    @Test
    fun myListOpensWithTitleAndRowsAndAnEmptyLikedListShowsItsMessage() {
        // With rep 7 and votes 2 and 1, the row is expected to read rating 7, then the vote counts
        // under the yes and no texts.
        mine(q("a", rep = 7, yes = 2, no = 1))
        val activity = launch().toAddQuestionRow()
        click(activity.findViewById(R.id.questionListItemShowLikesBtn))
        // The liked list is empty, so the app only shows a toast and no list view appears.
        assertTrue(toasts().contains(context.getString(R.string.no_liked_questions_yet)))
        assertNull(activity.list)

        click(activity.findViewById(R.id.questionListItemShowMyQuestionsBtn))
        assertEquals(context.getString(R.string.my_questions), activity.title())
        assertEquals(listOf("Ta", "${context.getString(R.string.rating)} 7", "", "yes Ta", votes(2), "", "no Ta", votes(1)), texts(activity.row(0)))
    }

    @Test
    fun aTapExpandsARowNextExpandsTheFollowingAndMenuReturnsToTheFeed() {
        mine(q("a", yes = 1, no = 3), q("b"))
        // Rating a yes on a means 1 of its 4 votes matches the user, so the expanded row shows 25
        // percent.
        settings.yesRatedQuestionsList = arrayListOf(q("a"))
        val activity = launch().toAddQuestionRow()
        click(activity.findViewById(R.id.questionListItemShowMyQuestionsBtn))
        click(activity.row(0))
        val row = texts(activity.row(0))
        assertTrue(row.toString(), row.containsAll(listOf("25${context.getString(R.string.percent_rated_like_you)}", votes(4), "Edit", "Open", "Share")))

        // Next expands the following row. Each row is scrolled into layout before it is checked,
        // and the earlier row must have collapsed.
        click(activity.findViewById(R.id.changeableFragNextButton))
        activity.list.scrollToPosition(1); settle()
        assertTrue(expanded(activity.row(1)))
        activity.list.scrollToPosition(0); settle()
        assertTrue(!expanded(activity.row(0)))

        click(activity.findViewById(R.id.changeableFragMenuButton))
        assertNull(activity.list)
        assertTrue(activity.feedTitle() != null)
    }

    @Test
    fun filtersOrderHighestFirstMoreRowsLoadAtTheEndAndShowAllOpensTheFeed() {
        // Ids run from 1 to 25, so index 3 is T4, index 5 is T6 and index 7 is T8. Each filter
        // must put its boosted question first.
        val questions = (1..25).map { q("$it") }
        questions[3].likes = 9; questions[5].yesVotes = 9; questions[7].rep = 9
        mine(*questions.toTypedArray())
        val activity = launch().toAddQuestionRow()
        click(activity.findViewById(R.id.questionListItemShowMyQuestionsBtn))
        // Only 20 rows load at first; scrolling to the end loads the remaining 5.
        assertEquals(20, activity.list.adapter!!.itemCount)
        activity.list.scrollBy(0, 100000); settle()
        assertEquals(25, activity.list.adapter!!.itemCount)
        activity.list.scrollToPosition(0); settle()

        for ((button, top) in listOf(R.id.myQuesFragFilterByLikesBtn to "T4", R.id.myQuesFragFilterByVotesBtn to "T6", R.id.myQuesFragFilterByRepBtn to "T8")) {
            click(activity.findViewById(button))
            assertEquals(top, texts(activity.row(0)).first())
        }
        click(activity.findViewById(R.id.myQuesFragShowAll))
        assertNull(activity.list)
        // Show all returns to the feed, which starts with T1.
        assertEquals("T1", activity.feedTitle())
    }

    @Test
    fun aTapOnARowTheLoadedRestMovedExpandsThatRow() {
        val questions = (1..25).map { q("$it") }
        questions[3].likes = 9
        mine(*questions.toTypedArray())
        val activity = launch().toAddQuestionRow()
        click(activity.findViewById(R.id.questionListItemShowMyQuestionsBtn))
        // Sorting by likes puts T4 first. Loading the rest afterwards reorders the rows, and the
        // tap must still expand the row that was tapped.
        click(activity.findViewById(R.id.myQuesFragFilterByLikesBtn))
        activity.list.scrollBy(0, 100000); settle()
        activity.list.scrollToPosition(0); settle()
        click(activity.row(0))
        assertTrue(expanded(activity.row(0)))
    }

    @Test
    fun aRefusedLikeLeavesTheRepAndARefusedDeleteKeepsMyQuestion() {
        mine(q("m"))
        val activity = launch().toAddQuestionRow()
        click(activity.findViewById(R.id.questionListItemShowMyQuestionsBtn))
        click(activity.row(0))
        // With writes to likes refused, a like must not raise the question's rep either.
        database.refuseWrites("questions/m/likes")
        activity.tapInRow(0, R.id.myQuesItemLikeBtn)
        assertEquals(0, readQuestion("m")!!.rep)
        // Refusing every write under questions makes the delete fail, so the local list keeps m.
        database.refuseWrites("questions")
        activity.tapInRow(0, R.id.myQuesItemDeleteBtn)
        yes()
        assertEquals(listOf("m"), settings.myQuestionsList.map { it.id })
    }

    @Test
    fun rowActionsLikeShareEditDeleteReportAndOpen() {
        mine(q("m")); put("questions/o", q("o"))
        settings.setLikedQuestionsList(arrayListOf(q("o")))
        val activity = launch().toAddQuestionRow()
        click(activity.findViewById(R.id.questionListItemShowMyQuestionsBtn))
        click(activity.row(0))
        activity.tapInRow(0, R.id.myQuesItemLikeBtn)
        assertEquals(1, readQuestion("m")!!.likes)
        assertTrue(settings.isLikedAlready("m"))
        activity.tapInRow(0, R.id.myQuesItemShareBtn)
        // The share goes through a chooser, so the real share intent is the chooser's
        // EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.run { contains("yes Tm") && endsWith("http://share-site.example/m") })
        activity.tapInRow(0, R.id.myQuesItemEditBtn)
        assertEquals("m", (shadowOf(activity).nextStartedActivity.getSerializableExtra("START_QUESTION_WITH_QUESTION_TAG") as Question).id)
        activity.tapInRow(0, R.id.myQuesItemDeleteBtn)
        yes()
        assertTrue(!exists("questions/m") && settings.myQuestionsList.isEmpty())
        assertTrue(toasts().contains(context.getString(R.string.question_deleted_paramtered, "Tm")))
        // Deleting the only own question closes the list.
        assertNull(activity.list)

        // The second half goes back through the feed to work on the liked list, which holds o.
        activity.toAddQuestionRow()
        click(activity.findViewById(R.id.questionListItemShowLikesBtn))
        click(activity.row(0))
        activity.tapInRow(0, R.id.myQuesItemReportBtn)
        // The report dialog has no positive button to fetch, so its yes is found by its text.
        press(ShadowDialog.getLatestDialog(), context.getString(R.string.common_yes))
        // A sent report copies the question under alerts_panel, and it is read back here by its
        // title.
        assertEquals("To", read("alerts_panel/o/title", object : GenericTypeIndicator<String>() {}))
        assertTrue(toasts().contains(context.getString(R.string.report_sent_text)))
        activity.tapInRow(0, R.id.myQuesItemOpenBtn)
        assertNull(activity.list)
        // Open shows just that one question in the feed.
        assertEquals("To", activity.feedTitle())
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.mainFragRecycler).adapter!!.itemCount)
    }

    @Test
    fun developerOpensAllAndReportedQuestionsAndDismissesAReport() {
        put("questions/r", q("r")); put("alerts_panel/r", q("r"))
        settings.setReportedQuestions(arrayListOf(q("r")))
        // Developer access makes the video view open the all-questions list on a click and the
        // reported list on a long click.
        settings.setDeveloperAccess()
        val activity = launch().toAddQuestionRow()
        click(activity.findViewById(R.id.doubleTapVideo))
        assertEquals(context.getString(R.string.show_all_questions), activity.title())
        click(activity.findViewById(R.id.changeableFragMenuButton))

        activity.toAddQuestionRow().findViewById<View>(R.id.doubleTapVideo).performLongClick(); settle()
        assertEquals(context.getString(R.string.reported_questions), activity.title())
        click(activity.row(0))
        activity.tapInRow(0, R.id.myQuesItemDismissBtn)
        yes()
        // Dismissing removes only the alerts_panel entry; the question itself stays.
        assertTrue(!exists("alerts_panel/r") && exists("questions/r") && settings.reportedQuestions.isEmpty())
        assertTrue(toasts().contains(context.getString(R.string.reported_question_deleted_paramtered, "Tr")))
    }
}
