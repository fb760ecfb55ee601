package com.zallerex.android.wouldyourather

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.zallerex.android.wouldyourather.common.AppSettings
import com.zallerex.android.wouldyourather.features.MainActivity
import com.zallerex.android.wouldyourather.models.Question
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Base of the job tests: the app as it is joined (Application, activities, Koin, the Firebase stand-in). */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * These are getters, so each access reads the current test's application and preferences
     * instead of values captured when the class was built.
     */
    val database: FirebaseDatabase get() = FirebaseDatabase.getInstance()
    val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Each access wraps the "User" preferences anew, so values the app wrote since are read back.
     */
    val settings: AppSettings get() = AppSettings(context.getSharedPreferences("User", Context.MODE_PRIVATE))

    /**
     * Any refusal a previous test set is lifted first, so the wipe of the root cannot itself be
     * refused.
     */
    @Before fun emptyDatabase() { database.refuseWrites(null); database.getReference("/").removeValue(); settle() }

    /** Each test has its own external storage; FileProvider would keep the roots of the first one. */
    @Before fun forgetFileProviderRoots() =
        FileProvider::class.java.getDeclaredField("sCache").run { isAccessible = true; (get(null) as MutableMap<*, *>).clear() }
    /**
     * Koin is global: without stopping it, the next test's application would find Koin already
     * started.
     */
    @After fun stopApp() = stopKoin()

    /** Runs the main looper and gives background work (Dispatchers.IO, HTTP) time to post back. */
    fun settle(rounds: Int = 40) = repeat(rounds) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }

    /**
     * setup() runs create, start and resume; settle() then lets the first loads land before the
     * test looks.
     */
    fun launch(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle() }

    fun <T : Activity> launch(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get().also { settle() }

    /** Starts the activity that [from] asked the system for, as the system would. */
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        // Only explicit intents work here; an intent with no component fails on the !!.
        return launch(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    }

    fun question(id: String, title: String, rep: Int = 0, yes: String = "yes $title", no: String = "no $title") =
        Question(title, yes, no).apply { this.id = id; this.rep = rep }

    /**
     * Two rounds let the write reach its listeners before the next step reads or launches.
     */
    fun put(path: String, value: Any?) { database.getReference(path).setValue(value); settle(2) }

    /**
     * The result stays null if the path holds nothing, the read is cancelled, or the answer takes
     * longer than two rounds.
     */
    fun <T> read(path: String, type: GenericTypeIndicator<T>): T? {
        var result: T? = null
        database.getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { result = snapshot.getValue(type) }
            override fun onCancelled(error: DatabaseError) {}
        })
        settle(2)
        return result
    }

    fun readQuestion(id: String) = read("questions/$id", object : GenericTypeIndicator<Question>() {})

    /**
     * Toasts whose view is not a TextView are left out.
     */
    fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.mapNotNull { (it.view as? TextView)?.text?.toString() }

    /** Texts of the visible TextViews under [view]. */
    fun texts(view: View): List<String> = when {
        // A hidden parent hides its whole subtree, even children marked visible.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun click(view: View) { view.performClick(); settle() }

    /** Lets [ms] of the main looper's time pass (delayed posts, animations), then settles. */
    fun pass(ms: Long) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); settle() }

    /** The visible TextView under [view] showing [text]. */
    fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        // Only the whole text matches; a TextView that merely contains [text] is passed over.
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
