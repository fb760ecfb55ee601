/*
 * Covers creating questions from the app: the full editor opened from the feed, editing and
 * deleting the user's own question, the editor's back confirmations and first-time tutorial, the
 * quick dialog for shared text, and photo picking from a search service on local HTTP. Tests move
 * through the real screens starting at MainActivity and hand results back with returnResult. They
 * then check the database, the saved settings lists and the feed texts. database.refuseWrites
 * makes writes fail, which lets tests check that the local lists change only after a write
 * succeeds.
 */
package com.zallerex.android.wouldyourather

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.GenericTypeIndicator
import com.skydoves.colorpickerview.ColorPickerView
import com.sun.net.httpserver.HttpServer
import com.zallerex.android.wouldyourather.features.MainActivity
import com.zallerex.android.wouldyourather.features.add.QuestionActivity
import com.zallerex.android.wouldyourather.features.add.quick_dialog.EmptyActivity
import com.zallerex.android.wouldyourather.features.quizzes.QuizActivity
import com.zallerex.android.wouldyourather.models.Question
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.InetSocketAddress

/** On a phone-sized screen, where a feed question fits and the bottom "menu" scrolls to the add row. */
@Config(qualifiers = "w411dp-h891dp")
class QuestionEditorTest : AppTest() {
    /**
     * Marks the tutorial as finished first so its dialog does not cover the editor; the tutorial
     * test uses a plain launch instead.
     */
    private fun startApp(): MainActivity { settings.setFirtTimeDialogEnd(); return launch() }

    /**
     * Depth-first search for the first view of the given type, the view itself included.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }


    /**
     * Lets a second of scrolling and animations pass, then returns the id's view from the first
     * attached row that has it; firstNotNullOf throws if no row does.
     */
    private fun row(activity: Activity, id: Int, list: Int = R.id.mainFragRecycler): View {
        val recycler = activity.findViewById<RecyclerView>(list)
        pass(1000)
        return (0 until recycler.childCount).firstNotNullOf { recycler.getChildAt(it).findViewById<View>(id) }
    }

    /** Menu → feed → bottom "menu" → "add question". */
    private fun openNewEditor(main: MainActivity): QuestionActivity {
        click(main.findViewById(R.id.menuFragShowQuestionsBtn))
        // The feed's bottom menu button appends the add-question row.
        click(main.findViewById(R.id.changeableFragMenuButton))
        click(row(main, R.id.add_question_layout))
        return next(main) as QuestionActivity
    }

    /** Menu → feed showing my question → its "edit". */
    private fun openMyQuestion(main: MainActivity): QuestionActivity {
        click(main.findViewById(R.id.menuFragShowQuestionsBtn))
        // The question is in the feed, so its row offers an edit button.
        click(row(main, R.id.questionListItemEditBtn))
        return next(main) as QuestionActivity
    }

    /**
     * A question with every colour and both rotations set and four yes votes, stored and saved as
     * the user's only question so that edits can be checked against it.
     */
    private fun mine(id: String, title: String) = question(id, title, yes = "Tea", no = "Coffee").apply {
        titleColor = Color.WHITE; titleTextColor = Color.BLACK; yesColor = Color.GREEN; yes2Color = Color.GREEN
        noColor = Color.RED; no2Color = Color.RED; yesTextColor = Color.WHITE; noTextColor = Color.WHITE
        yesRotation = 1; noRotation = 1; yesVotes = 4
    }.also { put("questions/$id", it); settings.myQuestionsList = arrayListOf(it) }

    /** Hands a finished activity's result back to the one that started it, as the system does. */
    private fun returnResult(to: Activity, from: Activity) {
        assertTrue(from.isFinishing)
        // Robolectric does not deliver the result by itself, so the finished activity's code and
        // data are passed to the starter here.
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        settle()
    }

    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Opens the colour dialog behind a button, selects the colour in its picker and confirms.
     */
    private fun pickColor(editor: Activity, button: Int, color: Int) {
        click(editor.findViewById(button))
        val dialog = alert()
        // This is the typed find defined above, not AppTest's lookup by text.
        find(dialog.window!!.decorView, ColorPickerView::class.java)!!.selectByHsvColor(color)
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
    private fun send(editor: Activity) = click(editor.findViewById(R.id.addFragUploadBtn))
    /**
     * An empty map when the questions node does not exist.
     */
    private fun questions() = read("questions", object : GenericTypeIndicator<HashMap<String, Question>>() {}) ?: hashMapOf()
    private fun feed(main: MainActivity) = texts(main.findViewById(R.id.mainFragRecycler))
    private fun str(id: Int) = context.getString(id)
    /**
     * On failure the message lists every toast shown so far.
     */
    private fun toasted(id: Int) = assertTrue(toasts().toString(), toasts().contains(str(id)))
    private fun seed() = put("questions/q0", question("q0", "Cats or dogs", rep = 5))

    @Test
    fun addsAQuestionWithColoursAndGradientFromTheFeed() {
        seed()
        val main = startApp()
        val editor = openNewEditor(main)
        // The title ends in a rude word that is expected to come back masked with asterisks.
        type(editor, R.id.addFragTitle, "Sea or mountains, you shit")
        type(editor, R.id.addFragYesText, "Sea")
        type(editor, R.id.addFragNoText, "Mountains")
        pickColor(editor, R.id.addFragTitleColorBtn, Color.BLUE)
        pickColor(editor, R.id.addFragYesColorBtn, Color.RED)
        click(editor.findViewById(R.id.addFragYesGardientBtn))
        pickColor(editor, R.id.addFragYes2ColorBtn, Color.YELLOW)
        // After one rotate tap the stored yesRotation is expected to be 3.
        click(editor.findViewById(R.id.addFragYesGradRotate))
        send(editor)

        val stored = questions().values.single { it.id != "q0" }
        assertEquals("Sea or mountains, you ****", stored.title)
        assertEquals(listOf(Color.BLUE, Color.RED, Color.YELLOW, 3), listOf(stored.titleColor, stored.yesColor, stored.yes2Color, stored.yesRotation))
        toasted(R.string.upload_success)
        returnResult(main, editor)
        // The feed shows the new title once the editor's result arrives.
        assertTrue(feed(main).toString(), feed(main).contains(stored.title))
        click(main.findViewById(R.id.changeableFragMenuButton))
        // The my-questions page lists the new question as well.
        click(row(main, R.id.questionListItemShowMyQuestionsBtn))
        assertTrue(texts(main.findViewById(R.id.myQuestionsFragRecycler)).contains(stored.title))
    }

    @Test
    fun refusesAnEmptyAnswerAndTheDefaultTextsAndGivesAnEmptyTitleTheDefault() {
        seed()
        val editor = openNewEditor(startApp())
        type(editor, R.id.addFragYesText, "Sea")
        // With only the yes answer filled in, the send is refused with the fill-in message.
        send(editor)
        toasted(R.string.fill_in_form)
        // The default yes and no texts are refused as uncreative, and nothing is stored.
        type(editor, R.id.addFragYesText, str(R.string.common_yes))
        type(editor, R.id.addFragNoText, str(R.string.common_no))
        send(editor)
        toasted(R.string.form_be_creative)
        assertEquals(setOf("q0"), questions().keys)
        type(editor, R.id.addFragNoText, "Mountains")
        // A failed write shows the unknown-error toast and leaves myQuestionsList empty.
        database.refuseWrites("questions")
        send(editor)
        toasted(R.string.error_msg_unknown)
        assertTrue(settings.myQuestionsList.isEmpty())
        database.refuseWrites(null)
        send(editor)
        // An empty title is stored as the default title string.
        assertEquals(str(R.string.common_title), questions().values.single { it.id != "q0" }.title)
    }

    @Test
    fun editsMyQuestionUnderTheSameId() {
        mine("q1", "Tea or coffee")
        val main = startApp()
        val editor = openMyQuestion(main)
        assertEquals(listOf("Tea or coffee", "Tea", "Coffee"), listOf(R.id.addFragTitle, R.id.addFragYesText, R.id.addFragNoText).map { editor.findViewById<EditText>(it).text.toString() })
        // Sending without changes is refused.
        send(editor)
        toasted(R.string.form_unchanged)
        type(editor, R.id.addFragNoText, "Juice")
        database.refuseWrites("questions")
        send(editor)
        toasted(R.string.error_msg_unknown)
        // A failed update leaves the saved copy as it was.
        assertEquals("Coffee", settings.myQuestionsList.single().noText)
        database.refuseWrites(null)
        send(editor)
        val stored = questions().getValue("q1")
        // The edit keeps id q1 and its four yes votes, and there is still only one question.
        assertEquals(listOf("Tea or coffee", "Tea", "Juice", "4"), listOf(stored.title, stored.yesText, stored.noText, "${stored.yesVotes}"))
        assertEquals(1, questions().size)
        returnResult(main, editor)
        assertTrue(feed(main).toString(), feed(main).contains("Juice"))
    }

    @Test
    fun deletesMyQuestionAfterConfirmation() {
        val q = mine("q1", "Tea or coffee")
        settings.likedQuestionsList = arrayListOf(q)
        val main = startApp()
        val editor = openMyQuestion(main)
        // The first delete fails, so the question stays in the saved list.
        database.refuseWrites("questions")
        click(editor.findViewById(R.id.addFragDeleteBtn))
        click(alert().getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(1, settings.myQuestionsList.size)
        database.refuseWrites(null)
        click(editor.findViewById(R.id.addFragDeleteBtn))
        click(alert().getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(questions().isEmpty())
        // A successful delete also removes the question from the liked list.
        assertTrue(settings.myQuestionsList.isEmpty() && settings.likedQuestionsList.isEmpty())
        toasted(R.string.question_deleted)
        returnResult(main, editor)
        assertFalse(feed(main).contains("Tea or coffee"))
    }

    @Test
    fun backAsksBeforeLeavingTheEditor() {
        put("questions/q1", question("q1", "Tea or coffee"))
        // q1 is stored but not saved as the user's; developer access is set before it is opened
        // for editing.
        settings.setDeveloperAccess()
        val main = startApp()
        val editor = openNewEditor(main)
        // For a new question, back asks to exit and the negative button keeps the editor open.
        editor.onBackPressed(); settle()
        assertEquals(str(R.string.add_frag_exit_confirmation_text), alert().message())
        click(alert().getButton(DialogInterface.BUTTON_NEGATIVE))
        assertFalse(editor.isFinishing)
        editor.onBackPressed(); settle()
        click(alert().getButton(DialogInterface.BUTTON_POSITIVE))
        returnResult(main, editor)
        val edit = openMyQuestion(main)
        // In edit mode the exit confirmation uses a different text.
        edit.onBackPressed(); settle()
        assertEquals(str(R.string.add_frag_exit_edit_mode_confirmation_text), alert().message())
    }

    @Test
    fun tutorialShowsTheFirstTimeOnly() {
        seed()
        // A plain launch, so the tutorial flag is still unset.
        val main = launch()
        val editor = openNewEditor(main)
        fun tutor() = editor.getAddFragment()!!.childFragmentManager.findFragmentByTag("tutors") as DialogFragment?
        assertEquals(listOf(str(R.string.tutor_title_text), str(android.R.string.cancel)), texts(tutor()!!.requireView()))
        // Twelve taps are enough to step through the tutorial until it goes away and sets the
        // flag.
        repeat(12) { click(tutor()!!.requireView()) }
        assertNull(tutor())
        assertTrue(settings.firtTimeDialogEnd)
        editor.onBackPressed(); settle()
        click(alert().getButton(DialogInterface.BUTTON_POSITIVE))
        returnResult(main, editor)
        click(main.findViewById(R.id.changeableFragMenuButton))
        click(row(main, R.id.add_question_layout))
        val again = next(main) as QuestionActivity
        // The second opening has no tutorial fragment.
        assertNull(again.getAddFragment()!!.childFragmentManager.findFragmentByTag("tutors"))
    }

    @Test
    fun quickSendsSharedText() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Summer or winter")
        // EmptyActivity must be among the activities that answer a text/plain share.
        assertTrue(context.packageManager.queryIntentActivities(share, 0).any { it.activityInfo.name == EmptyActivity::class.java.name })
        // After recreate(), exactly one quick-dialog fragment must exist, not a second copy.
        val activity = Robolectric.buildActivity(EmptyActivity::class.java, share).setup().recreate().get().also { settle() }
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.tag == "QUICK_ADD_QUESTION_DIALOG_FRAGMENT" })
        val dialog = (activity.supportFragmentManager.findFragmentByTag("QUICK_ADD_QUESTION_DIALOG_FRAGMENT") as DialogFragment).requireView()
        fun field(id: Int) = dialog.findViewById<EditText>(id)
        val title = field(R.id.quickDialogTitle)
        assertEquals("Summer or winter", title.text.toString())
        // An empty title is refused.
        title.setText("")
        click(dialog.findViewById(R.id.quickDialogUploadBtn))
        toasted(R.string.form_be_creative)
        title.setText("Summer or winter")
        field(R.id.quickDialogYesText).setText("Summer")
        field(R.id.quickDialogNoText).setText("Winter")
        click(dialog.findViewById(R.id.quickDialogUploadBtn))
        val stored = questions().values.single()
        assertEquals(listOf("Summer or winter", "Summer", "Winter"), listOf(stored.title, stored.yesText, stored.noText))
        toasted(R.string.upload_success)
        // The activity finishes within 200 ms of a successful upload.
        pass(200)
        assertTrue(activity.isFinishing)
    }

    /** Searches the picker [from] started and taps the first photo found. */
    private fun pickPhoto(from: Activity) {
        // The picker is the activity that from started.
        val picker = next(from)
        find(picker.findViewById(R.id.photoPickerDialog), EditText::class.java)!!.setText("mountain")
        // Lets 600 ms of looper time pass after typing the query, so delayed work can run.
        pass(600)
        val grid = find(picker.findViewById(R.id.photoPickerDialog), RecyclerView::class.java)!!
        // Keeps sleeping 20 ms and passing 20 ms of looper time, up to 200 rounds, until the HTTP
        // result fills the grid.
        repeat(200) { if (grid.childCount == 0) { Thread.sleep(20); pass(20) } }
        click(grid.getChildAt(0))
        returnResult(from, picker)
    }

    @Test
    fun photoPickerPutsTheTappedPhotoIntoTheAnswer() {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val base = "http://localhost:${server.address.port}"
        // One search result; its regular URL, user name and portfolio link are expected in the
        // stored answer.
        val json = """{"results":[{"id":"p1","urls":{"thumb":"$base/t.jpg","small":"$base/s.jpg","regular":"$base/r.jpg",
            "full":"$base/f.jpg"},"user":{"name":"Ann Lee","portfolio_url":"https://ann.example","links":{"self":"$base/u"}},"links":{}}]}"""
        server.createContext("/search/photos") { ex ->
            ex.sendResponseHeaders(200, json.toByteArray().size.toLong())
            ex.responseBody.use { it.write(json.toByteArray()) }
        }
        server.start()
        // Points the photo API base at the local server; it is cleared again in finally.
        System.setProperty("unsplash.api.url", base)
        try {
            seed()
            val editor = openNewEditor(startApp())
            // With the gradient on, the image button opens the picker.
            click(editor.findViewById(R.id.addFragYesGardientBtn))
            click(editor.findViewById(R.id.addFragYesImageBtn))
            pickPhoto(editor)
            pickColor(editor, R.id.addFragYesColorBtn, Color.RED)
            type(editor, R.id.addFragYesText, "Hike")
            type(editor, R.id.addFragNoText, "Swim")
            send(editor)
            val stored = questions().values.single { it.id != "q0" }
            // The regular-size URL is stored, together with the uploader's name and portfolio
            // link.
            assertEquals(listOf("$base/r.jpg", "Ann Lee", "https://ann.example"), listOf(stored.yesImage, stored.yesImageUploader, stored.yesImageUploaderLink))

            // The quiz editor picks photos through the same picker.
            val quizEditor = launch(QuizActivity::class.java, Intent(context, QuizActivity::class.java))
            click(row(quizEditor, R.id.addQuizImageBtn, R.id.quizAddFragRecycler))
            pickPhoto(quizEditor)
            // After the pick, the start item's image becomes visible.
            assertEquals(View.VISIBLE, row(quizEditor, R.id.startItemImage, R.id.quizAddFragRecycler).visibility)
        } finally {
            server.stop(0)
            System.clearProperty("unsplash.api.url")
        }
    }
}
