/*
 * Exercises app-wide behaviour of MainActivity under Robolectric: menu navigation and outgoing
 * intents, the language switch, remote-config rows and update checks, the rate dialog, leaving
 * with a double back press, recreation, and notifications about the user's own questions. Remote
 * config is fed by writing JSON to a temp file and putting its path in a system property.
 * forgetRemoteConfig resets that file after each test. Update checks are answered by a loopback
 * HttpServer, and await keeps running the main looper until that background HTTP work has posted
 * back.
 */
package com.zallerex.android.wouldyourather

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpServer
import com.zallerex.android.wouldyourather.features.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

class AppWideTest : AppTest() {
    /**
     * System property that holds the path of the JSON file FirebaseRemoteConfig reads in these
     * tests; remoteConfig sets it and forgetRemoteConfig clears it.
     */
    private val rcFile = "firebase.remoteconfig.file"

    /**
     * Writes the JSON to a fresh temp file, deleted when the JVM exits, and points the property at
     * it. Tests call this before launch so the app's first fetch already sees the values.
     */
    private fun remoteConfig(json: String) =
        System.setProperty(rcFile, File.createTempFile("remote-config", ".json").apply { writeText(json); deleteOnExit() }.path)

    /** The stand-in keeps what it fetched: fetch an empty config before the next test. */
    @After fun forgetRemoteConfig() {
        // Runs only when a test set the property. The file is overwritten with an empty object and
        // fetched with a zero interval, so the kept values are replaced before the property is
        // cleared.
        System.getProperty(rcFile)?.let { File(it).writeText("{}"); FirebaseRemoteConfig.getInstance().fetch(0); System.clearProperty(rcFile) }
    }

    /**
     * Resolves a string resource under the given locale without changing the app's configuration,
     * so assertions compare against the expected translation rather than a hard-coded label.
     */
    private fun inLanguage(language: String, id: Int) =
        context.createConfigurationContext(Configuration().apply { setLocale(Locale(language)) }).getString(id)

    private fun MainActivity.menuLabel() = findViewById<TextView>(R.id.changeableFragMenuButtonText).text.toString()

    private fun MainActivity.showQuestions() = click(findViewById(R.id.menuFragShowQuestionsBtn))

    @Test
    fun menuPageMovesThePagerSharesTheStoreLinkAndOpensTheDeveloperPage() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager2>(R.id.mainActViewPager)
        // Page 0 is the menu, page 1 the questions feed and page 2 the quizzes; the test returns
        // to page 0 between clicks so each menu button starts from the menu.
        assertEquals(0, pager.currentItem)
        activity.showQuestions()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0; settle()
        click(activity.findViewById(R.id.menuFragShowQuizsBtn))
        assertEquals(2, pager.currentItem)
        pager.currentItem = 0; settle()
        click(activity.findViewById(R.id.menuShareApp))
        // Sharing goes through a chooser, so the SEND intent is the chooser's EXTRA_INTENT rather
        // than the started intent itself.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=${context.packageName}"))
        click(activity.findViewById(R.id.developerLink))
        assertEquals("https://play.google.com/store/apps/developer?id=Zallerex", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun languageSwitchRestartsInHebrewAndSwitchesBack() {
        val english = launch()
        assertEquals(inLanguage("en", R.string.menu), english.menuLabel())
        // Changing language starts a new MainActivity; next builds it from the recorded start
        // intent, and a second press switches back to English the same way.
        click(english.findViewById(R.id.menuFragChangeLang))
        val hebrew = next(english) as MainActivity
        assertEquals(inLanguage("iw", R.string.menu), hebrew.menuLabel())
        click(hebrew.findViewById(R.id.menuFragChangeLang))
        assertEquals(inLanguage("en", R.string.menu), (next(hebrew) as MainActivity).menuLabel())
    }

    @Test
    fun remoteConfigMenuTitleShowsOnTheAddQuestionRowAndOpensItsLink() {
        // The menu title and its action link come from remote config; one stored question is
        // needed so the feed has a row before the appended add-question row.
        remoteConfig("""{"menu_title":"Our news","menu_title_action":"https://news.example/today"}""")
        put("questions/a", question("a", "Alpha"))
        val activity = launch()
        activity.showQuestions()
        click(activity.findViewById(R.id.changeableFragMenuButton))
        val recycler = activity.findViewById<RecyclerView>(R.id.mainFragRecycler)
        // With a single question the add-question row sits at adapter position 1, and scrolling to
        // it makes it bind so its title view exists.
        recycler.scrollToPosition(1); settle()
        // single() also checks that exactly one bound row carries the title view.
        val title = (0 until recycler.childCount).mapNotNull { recycler.getChildAt(it).findViewById<TextView>(R.id.menuTitleText) }.single()
        assertEquals("Our news", title.text.toString())
        click(title)
        assertEquals("https://news.example/today", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun updateDialogShowsWhenTheServedVersionIsHigherCancellableAsServedAndNotOtherwise() {
        // The served versionCode is read on every request, so the second launch sees the lowered
        // value; hits counts completed responses.
        val servedVersion = AtomicInteger(2)
        val hits = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/version.json") { exchange ->
            val body = """{"versionCode": $servedVersion, "cancellable": false, "url": "https://store.example/app"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            hits.incrementAndGet()
        }
        server.start()
        try {
            // Remote config points the app at the local server; port 0 above let the OS pick a
            // free port.
            remoteConfig("""{"version_json":"http://localhost:${server.address.port}/version.json"}""")
            launch()
            // The version check runs off the main thread, so await polls until a dialog shows up.
            await { ShadowDialog.getLatestDialog() != null }
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            assertTrue(dialog.isShowing)
            assertEquals(context.getString(R.string.update_avialable), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            assertFalse(shadowOf(dialog).isCancelable)
            servedVersion.set(1)   // the app's own versionCode
            launch()
            // With equal versions no dialog is expected, so the test waits for the second response
            // and then checks that the shown-dialog count is still one.
            await { hits.get() == 2 }
            assertEquals(1, ShadowDialog.getShownDialogs().size)
        } finally {
            server.stop(0)
        }
    }

    /**
     * At most 400 single-round settles of about 5 ms each, roughly two seconds, with no further
     * settling once done() holds. The final full settle lets work posted just after the condition
     * flipped run as well.
     */
    private fun await(done: () -> Boolean) {
        repeat(400) { if (!done()) settle(1) }
        settle()
    }

    @Test
    fun rateDialogShowsAfterFiveLaunchesAndFourDaysOpensTheStoreAndThenStaysAway() {
        // Seeds the rating preferences so that this launch is the fifth and the install is four
        // days old, which meets both thresholds.
        context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
            .putInt("launch_times", 4).putLong("install_date", System.currentTimeMillis() - Duration.ofDays(4).toMillis()).commit()
        put("questions/a", question("a", "Alpha"))
        val activity = launch()
        activity.showQuestions()
        // The rate dialog is checked after a next press in the feed.
        click(activity.findViewById(R.id.changeableFragNextButton))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("market://details?id=${context.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        // After the store was opened, a further launch and visit to the feed adds no dialog, so
        // the shown count stays at one.
        launch().showQuestions()
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size)
    }

    @Test @Config(qualifiers = "w411dp-h891dp")   // a phone screen: the question fits, so the feed can be at its top
    fun backOnTheFeedTopAsksFirstAndASecondBackWithinTwoSecondsCloses() {
        put("questions/a", question("a", "Alpha"))
        val activity = launch()
        activity.showQuestions()
        // The first back press at the top of the feed only shows the confirmation toast.
        activity.onBackPressed(); settle()
        assertFalse(activity.isFinishing)
        assertTrue(ShadowToast.showedToast(context.getString(R.string.exit_confirmation_text)))
        // The second press comes without advancing the clock, inside the two-second window, so the
        // activity finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test @Config(qualifiers = "w411dp-h891dp")
    fun afterTheActivityIsRecreatedTheFeedPageStillAnswers() {
        put("questions/a", question("a", "Alpha"))
        // recreate() destroys and rebuilds the activity as on a configuration change, so the feed
        // and back handling must be wired to the new instance.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get().also { settle() }
        activity.showQuestions()
        activity.onBackPressed(); settle()
        assertTrue(ShadowToast.showedToast(context.getString(R.string.exit_confirmation_text)))
    }

    @Test
    fun notifiesWhenOneOfMyQuestionsGotNewVotesOrWasDeleted() {
        // The stored copy has three yes votes while the saved copy has none, and g exists only in
        // settings; the launch must notice both.
        put("questions/m", question("m", "Mine").apply { yesVotes = 3 })
        settings.myQuestionsList = arrayListOf(question("m", "Mine"), question("g", "Gone"))
        launch()
        val manager = context.getSystemService(NotificationManager::class.java)
        // Collects the body text of every posted notification and compares them as a set, so their
        // order does not matter.
        val texts = shadowOf(manager).allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }
        assertEquals(setOf(context.getString(R.string.question_updated_paramtered, "Mine"), context.getString(R.string.question_deleted_paramtered, "Gone")), texts.toSet())
    }
}
