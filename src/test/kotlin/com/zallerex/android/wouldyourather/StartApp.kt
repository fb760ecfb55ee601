/*
 * Builds the launch intent from the app.uri or app.text system properties (app.text sets the
 * action last, so it wins when both are given). If MainActivity starts another activity, that one
 * is run the same way and becomes the screen whose texts are printed and drawn.
 */
package com.zallerex.android.wouldyourather

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zallerex.android.wouldyourather.features.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream
import java.time.Duration

/** The start command's host part: launches MainActivity, prints the visible texts, writes target/screen.png. Not a test. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val intent = Intent(Intent.ACTION_MAIN)
        System.getProperty("app.uri")?.let { intent.action = Intent.ACTION_VIEW; intent.data = Uri.parse(it) }
        System.getProperty("app.text")?.let { intent.action = Intent.ACTION_SEND; intent.type = "text/plain"; intent.putExtra(Intent.EXTRA_TEXT, it) }
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Each round moves the main looper's clock 20 ms and runs what came due, then sleeps 20 ms
        // so other threads can post back.
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        // as the system would: show the activity the app started, if any
        shadowOf(activity).nextStartedActivity?.let { next ->
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        }
        val root = activity.window.decorView
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target folder must already exist; PNG ignores the quality of 100.
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png")
    }

    private fun printTexts(view: View) {
        // Skips whole subtrees that are not shown (the view or an ancestor not VISIBLE, or
        // detached) or that lie wholly outside the visible area, so their TextViews are never
        // printed.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
