/*
 * Runs the quiz screens end to end under Robolectric: the quizzes page grouped by category,
 * playing a score quiz and a timed quiz, building a quiz in the editor, and editing or deleting
 * one's own quiz. Quizzes are built with quiz(), seeded under quizzes/category/id, and read back
 * as raw maps or whole Quiz objects. Views are mostly found by their shown text, and a tap climbs
 * to the nearest clickable ancestor, so the tests follow what a user sees. Started activities are
 * fetched with next, and results are fed back by hand through receiveResult.
 */
package com.zallerex.android.wouldyourather

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.google.firebase.database.GenericTypeIndicator
import com.zallerex.android.wouldyourather.common.Constants
import com.zallerex.android.wouldyourather.models.Answer
import com.zallerex.android.wouldyourather.models.Quiz
import com.zallerex.android.wouldyourather.models.QuizQuestion
import com.zallerex.android.wouldyourather.models.Result
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class QuizzesTest : AppTest() {
    /**
     * Reads any stored node as a raw map, so single fields can be checked on their own.
     */
    val tree = object : GenericTypeIndicator<Map<String, Any>>() {}

    /**
     * The first answer of every question is set as correct. Every quiz gets four results, R0 to
     * R3, with ids 0 to 3 and the text "text n".
     */
    fun quiz(id: String, title: String, category: String, vararg questions: Pair<String, List<String>>) = Quiz().apply {
        this.id = id; this.title = title; this.category = category
        this.questions = ArrayList(questions.mapIndexed { i, (t, texts) -> QuizQuestion().apply {
            this.id = "$i"; this.title = t
            answers = ArrayList(texts.mapIndexed { j, a -> Answer(a).apply { this.id = "$j" } }); correct = answers[0]
        } })
        results = ArrayList((0..3).map { Result("R$it", "", "text $it").apply { this.id = "$it" } })
    }

    /**
     * Launches the app afresh on each call, so a test can seed more data and then reopen the page
     * to see it.
     */
    fun quizzesPage(): Pair<Activity, RecyclerView> {
        val main = launch()
        click(main.findViewById(R.id.menuFragShowQuizsBtn))
        return main to main.findViewById(R.id.quizsFragRecycler)
    }


    /**
     * Fails with every shown text in the message, so a missing label reveals what was on screen.
     */
    fun text(a: Activity, text: String) = find(a.window.decorView, text) ?: error("no '$text' in " + shown(a))

    /** A finger on [text] reaches the nearest view up from it that handles clicks. */
    fun tap(a: Activity, text: String) {
        var v = text(a, text)
        // Climbing past the root view would throw ClassCastException, so the text must sit inside
        // some clickable view.
        while (!v.hasOnClickListeners()) v = v.parent as View
        click(v)
    }
    /**
     * The answer's text sits directly in a CardView, and its background colour is what marks an
     * answer right or wrong.
     */
    fun color(a: Activity, answer: String) = (text(a, answer).parent as CardView).cardBackgroundColor.defaultColor
    fun s(id: Int) = context.getString(id)
    fun shown(a: Activity) = texts(a.window.decorView)
    /**
     * Scrolls first, because the holder is null until its position is laid out.
     */
    fun item(recycler: RecyclerView, pos: Int): View {
        recycler.scrollToPosition(pos); settle()
        return recycler.findViewHolderForAdapterPosition(pos)!!.itemView
    }
    fun View.tap(id: Int) = click(findViewById(id))
    fun View.hold(id: Int) = findViewById<View>(id).performLongClick()
    fun View.type(id: Int, text: String) { findViewById<TextView>(id).text = text; settle() }
    /**
     * pos is a child index, so it counts only the answer rows currently laid out.
     */
    fun View.answer(pos: Int) = findViewById<RecyclerView>(R.id.answersRecyclerView).getChildAt(pos)
    fun confirm() { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle() }

    /** Opens a result of the editor [quizAct] with [button]; the result editor's result goes back as the system hands it. */
    fun editResult(quizAct: Activity, button: View, title: String?, step: (Activity) -> Unit = {}) {
        click(button)
        // next(quizAct) is the result editor that the click started.
        val res = next(quizAct)
        title?.let { res.window.decorView.run { type(R.id.resultTitle, it); type(R.id.resultText, "about $it") } }
        step(res)
        res.window.decorView.tap(R.id.addQuizResultSubmitBtn)
        // Results are not passed between activities by themselves here, so the result editor's
        // code and data are handed to quizAct by hand.
        shadowOf(quizAct).receiveResult(res.intent, shadowOf(res).resultCode, shadowOf(res).resultIntent)
        settle()
    }

    /**
     * Each call takes the next started activity, so the pair reports only what the last action
     * opened, or null if nothing was started.
     */
    fun opened(main: Activity) = shadowOf(main).nextStartedActivity?.let {
        it.getBooleanExtra("PLAY_QUIZ_TAG", false) to (it.getSerializableExtra(Constants.START_QUIZ_TAG) as Quiz?)?.title
    }

    @Test
    fun quizzesPageShowsPublicQuizzesByCategoryAndMyQuizzes() {
        quizzesPage()
        // Nothing is seeded yet, so the page only shows a toast saying there are no quizzes.
        assertTrue(toasts().contains(s(R.string.no_quizzes_yet)))

        put("quizzes/Animals/q1", quiz("q1", "Cats", "Animals").apply { bkg2Color = -16776961 })
        // This quiz is not public and is not listed, so Animals shows only Cats.
        put("quizzes/Animals/q2", quiz("q2", "Hidden", "Animals").apply { isPublic = false })
        put("quizzes/Food/q3", quiz("q3", "Pizza", "Food"))
        settings.myQuizzesList = arrayListOf(quiz("q3", "Pizza", "Food"))
        val (main, list) = quizzesPage()
        val rows = { (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString() } }
        // Each category has a header, its quiz rows and a blank footer, and the user's own quizzes
        // come last.
        assertEquals(listOf("Animals", "Cats", "", "Food", "Pizza", "", s(R.string.quizzes_adapter_my_quizzes), "Pizza", ""), rows())
        // the gradient of Cats' row does not stay when the row is reused for the plain Pizza
        list.adapter!!.onBindViewHolder(list.findViewHolderForAdapterPosition(1)!!, 4)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.gradientView).visibility)
        list.adapter!!.notifyDataSetChanged(); settle()
        // Tapping a category header folds its quizzes away; tapping it again shows them.
        tap(main, "Animals")
        assertEquals(listOf("Animals", "", "Food"), rows().take(3))
        tap(main, "Animals")
        assertEquals("Cats", rows()[1])

        tap(main, "Cats")
        // A tap plays a public quiz. A long press on someone else's quiz opens nothing, while a
        // long press on one's own opens it without the play flag.
        assertEquals(true to "Cats", opened(main))
        item(list, 1).hold(R.id.quizBtnLayout)
        assertNull(opened(main))
        item(list, 4).hold(R.id.quizBtnLayout)
        assertEquals(false to "Pizza", opened(main))
        // A tap on a row under my quizzes also opens the quiz without the play flag.
        item(list, 7).tap(R.id.quizBtnLayout)
        assertEquals(false to "Pizza", opened(main))
        // Developer access lets a long press open any quiz for editing.
        settings.setDeveloperAccess()
        assertTrue(item(list, 1).hold(R.id.quizBtnLayout))   // consumed: the press does not also play
        assertEquals(false to "Cats", opened(main))
        // The add button in Food's footer starts the editor with that category.
        item(list, 5).tap(R.id.footerAddQuizBtn)
        assertEquals("Food", shadowOf(main).nextStartedActivity.getStringExtra("START_QUIZ_WITH_CATEGORY_TAG"))
    }

    /**
     * Seeds and opens the quiz, checks that the start screen shows its title and Start, then moves
     * on to the first question.
     */
    fun play(quiz: Quiz): Activity {
        put("quizzes/${quiz.category}/${quiz.id}", quiz)
        val (main, _) = quizzesPage()
        tap(main, quiz.title)
        val play = next(main)
        assertEquals(listOf(quiz.title, "Start"), shown(play).take(2))
        play.window.decorView.tap(R.id.playStartItemNextBtn)
        return play
    }

    @Test
    fun playsAQuizToTheResultItEarned() {
        val green = context.getColor(R.color.green)
        var play = play(quiz("q1", "Cats", "Animals", "Meow?" to listOf("yes", "no"), "Purr?" to listOf("si", "non", "nope")))
        put("quizzes/Animals/q1/questions/0/answers/0/voters", 4)   // another player's vote meanwhile
        // yes is the first answer, so it is correct: it turns green and 25 points pop up.
        tap(play, "yes"); pass(500)
        assertEquals(green, color(play, "yes"))
        assertEquals("25+", play.findViewById<TextView>(R.id.quizActScorePopUpText).text.toString())
        pass(1500)
        // non is wrong, so it turns dark red while the correct si turns green, and the score stays
        // at 25.
        tap(play, "non"); pass(2000)
        assertEquals(listOf(context.getColor(R.color.dark_red2), green), listOf(color(play, "non"), color(play, "si")))
        assertTrue(shown(play).contains(s(R.string.play_quiz_your_score) + " 25"))
        // The 4 voters written meanwhile plus this player's vote make 5, so the vote is added to
        // the stored count.
        assertEquals(5L, read("quizzes/Animals/q1/questions/0/answers/0", tree)!!["voters"])
        // Back on the end screen does not leave the quiz; it only shows the exit confirmation
        // toast.
        play.onBackPressed(); settle()
        assertFalse(play.isFinishing)
        assertEquals(s(R.string.play_quiz_exit_confirmation_text), ShadowToast.getTextOfLatestToast())

        tap(play, "Show result")
        assertTrue(play.isFinishing)
        val result = next(play)
        assertEquals(listOf("R2", "text 2"), shown(result).take(2))
        // Storage permission is granted before Share, and the chooser's inner intent must carry a
        // JPEG.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(result, "Share")
        assertEquals("image/jpeg", shadowOf(result).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        // a timed quiz: the clock runs per question, running out ends it
        play = play(quiz("q2", "Dogs", "Animals", "Woof?" to listOf("yes", "no"), "Bark?" to listOf("si", "non")).apply { isScoreQuizType = false; timePerQuestion = 5 })
        assertEquals(View.VISIBLE, play.findViewById<View>(R.id.quizActLinearTimerLayout).visibility)
        pass(2000)
        tap(play, "yes"); pass(2000)
        assertTrue(shown(play).contains("Bark?"))
        pass(6000)
        // The expected text is compared with apostrophes stripped from the formatted string.
        assertTrue(shown(play).contains(context.getString(R.string.play_quiz_your_time_score_parametered, 7).replace("'", "")))
        tap(play, "Show result")
        assertEquals("R3", shown(next(play))[0])

        // a question without answers offers yes and no; leaving before the end row shows is safe
        play = play(quiz("q3", "Frogs", "Animals", "Ribbit?" to listOf("a")).apply { questions[0].answers.clear() })
        tap(play, s(R.string.common_no))
        play.recreate(); pass(2000)
    }

    @Test @Config(qualifiers = "w800dp-h1280dp")   // a tablet: both question rows and the results show at once
    fun createsAQuizInTheCategoryOfTheFooter() {
        put("quizzes/Animals/q1", quiz("q1", "Cats", "Animals"))
        put("quizzes_categories", listOf("Animals", "Food"))
        val (main, list) = quizzesPage()
        // Item 2 is the Animals footer, so the new quiz is created in Animals.
        item(list, 2).tap(R.id.footerAddQuizBtn)
        val add = next(main)
        val rec = add.findViewById<RecyclerView>(R.id.quizAddFragRecycler)
        // Each of these is a lambda, so the row is fetched afresh every time, because holders get
        // rebound as the list scrolls.
        val (start, q, q2) = listOf(0, 1, 2).map { { item(rec, it) } }
        start().type(R.id.startItemTitleText, "Dogs")
        start().tap(R.id.startItemColorBtn); confirm()
        start().tap(R.id.addQuizImageBtn)
        val photo = Intent().apply { mapOf("URL" to "http://img.example/d.jpg", "UPLOADER" to "Ann", "UPLOADER_URL" to "").forEach { putExtra("PHOTO_PICKER_ACTIVITY_RETURN_" + it.key, it.value) } }
        // The picker started by the image button is answered with the URL and uploader extras,
        // which are later stored as image and imageUploader.
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivity, 69, photo)
        start().tap(R.id.startItemUploadBtn)
        q().type(R.id.addQuizItemTitle, "Woof?")
        q().answer(2).type(R.id.answerEditText, "maybe")
        // Four more answers go past the limit, which the too_many_answers toast checked at the end
        // expects. Deleting from the bottom up keeps the lower positions valid.
        repeat(4) { q().answer(3 + it).tap(R.id.addAnswerBtn) }
        for (i in 5 downTo 3) q().answer(i).tap(R.id.answerDeleteBtn)
        // Next with no correct answer chosen is expected to bring up please_select_correct_answer.
        // Answer 3 is then added, filled and chosen.
        q().tap(R.id.addQuesItemNextBtn)
        q().answer(3).tap(R.id.addAnswerBtn)
        q().answer(3).type(R.id.answerEditText, "fourth")
        q().answer(3).tap(R.id.answerRadioBtn)
        q().tap(R.id.addQuesItemNextBtn)
        q2().type(R.id.addQuizItemTitle, "Bark?")
        q2().answer(0).type(R.id.answerEditText, "Saturn")
        q2().answer(1).type(R.id.answerEditText, "Uranus")
        // Deleting the third answer leaves Saturn and Uranus, and Saturn is chosen as correct.
        q2().answer(2).tap(R.id.answerDeleteBtn)
        q2().answer(0).tap(R.id.answerRadioBtn)
        val finish = { item(rec, 3) }
        finish().tap(R.id.finishItemIsPublic)
        finish().tap(R.id.finishItemQuizTypeTimeBtn)
        // Uploading before the results are filled brings up please_fill_all_results. The four
        // results are then written and the quiz is uploaded again.
        finish().tap(R.id.finishItemUploadBtn)
        for ((i, b) in listOf(R.id.finishItemBestOfBestBtn, R.id.finishItemBestBtn, R.id.finishItemGoodBtn, R.id.finishItemWorstBtn).withIndex())
            editResult(add, finish().findViewById(b), "Res$i")
        finish().tap(R.id.finishItemUploadBtn)

        assertTrue(toasts().containsAll(listOf(R.string.too_many_answers, R.string.please_select_correct_answer, R.string.please_fill_all_results).map(::s)))
        assertTrue(add.isFinishing)
        // single() also checks that exactly one quiz was added to my list; its id names the stored
        // node.
        val stored = read("quizzes/Animals/${settings.myQuizzesList.single().id}", object : GenericTypeIndicator<Quiz>() {})!!
        // Tapping the public and time-type buttons left both isPublic and isScoreQuizType false.
        assertEquals(listOf("Dogs", "Animals", "http://img.example/d.jpg", "Ann", false, false, -1),
            stored.run { listOf(title, category, image, imageUploader, isPublic, isScoreQuizType, bkgColor) })
        // Each list holds the title, then the answer texts, then the text of the correct answer.
        assertEquals(listOf(listOf("Woof?", "Yes", "No", "maybe", "fourth", "fourth"), listOf("Bark?", "Saturn", "Uranus", "Saturn")),
            stored.questions.map { it.run { listOf(title) + answers.map { it.text } + correct.text } })
        assertEquals((0..3).map { "Res$it" to "about Res$it" }, stored.results.map { it.title to it.text })
    }

    fun editMine(): Pair<Activity, RecyclerView> {
        val mine = quiz("m1", "Birds", "Animals", "Tweet?" to listOf("yes", "no"))
        put("quizzes/Animals/m1", mine)
        settings.myQuizzesList = arrayListOf(mine)
        val (main, list) = quizzesPage()
        item(list, 4).tap(R.id.quizBtnLayout)
        val edit = next(main)
        return edit to edit.findViewById(R.id.quizAddFragRecycler)
    }

    @Test
    fun editsAndDeletesAnOwnQuiz() {
        var (edit, rec) = editMine()
        // The editor of one's own quiz starts with Delete, Share and Play buttons before the
        // title.
        assertEquals(listOf("Delete", "Share", "Play", "Birds"), texts(item(rec, 0)).take(4))
        assertEquals(listOf("Tweet?", "", "yes", "", "no"), texts(item(rec, 1)).take(5))
        item(rec, 0).type(R.id.startItemTitleText, "Birdies")
        item(rec, 2).tap(R.id.finishItemUploadBtn)
        assertTrue(edit.isFinishing)
        assertEquals("Birdies", read("quizzes/Animals/m1", tree)!!["title"])
        assertEquals(listOf("Birdies"), settings.myQuizzesList.map { it.title })

        // Each round reopens the editor from the quizzes page, because the last upload finished
        // it.
        editMine().let { edit = it.first; rec = it.second }
        database.refuseWrites("quizzes")
        item(rec, 2).tap(R.id.finishItemUploadBtn)
        assertEquals(listOf("Birds"), settings.myQuizzesList.map { it.title })   // a refused update keeps it in my list
        // null lifts the refusal for the rest of the test.
        database.refuseWrites(null)

        editMine().let { edit = it.first; rec = it.second }
        // Delete asks for confirmation; after yes, both the stored quiz and the local entry are
        // gone.
        item(rec, 0).tap(R.id.startItemDeleteBtn)
        confirm()
        assertTrue(edit.isFinishing)
        assertNull(read("quizzes/Animals/m1", tree))
        assertEquals(0, settings.myQuizzesList.size)
    }

    @Test
    fun gifHandedBackByThePickerIsShownAndSavedWithTheResult() {
        val (edit, rec) = editMine()
        // The picker hands back a .gif file in the cache dir that holds the bytes below.
        val gif = File(context.cacheDir, "giphy.gif").apply { writeBytes(android.util.Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", android.util.Base64.DEFAULT)) }
        editResult(edit, item(rec, 2).findViewById(R.id.finishItemGoodBtn), null) { res ->
            res.window.decorView.tap(R.id.addQuizResultGifBtn)
            val picker = shadowOf(res).nextStartedActivityForResult
            // The GIF button must start the picker activity with request code 10012, and the
            // result is answered against that intent.
            assertEquals(listOf("xyz.klinker.giphy.GiphyActivity", 10012), listOf(picker.intent.component!!.className, picker.requestCode))
            shadowOf(res).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(gif)))
            pass(500)
            assertTrue(res.findViewById<ImageView>(R.id.addQuizResultGifImage).drawable is GifDrawable)
        }
        item(rec, 2).tap(R.id.finishItemUploadBtn)
        // The Good result is stored at index 2 and keeps the picked file's Uri as its gifUrl.
        assertEquals(Uri.fromFile(gif).toString(), read("quizzes/Animals/m1/results/2", tree)!!["gifUrl"])
    }
}
