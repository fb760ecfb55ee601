package com.zallerex.android.wouldyourather

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zallerex.android.wouldyourather.features.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FeedTest : AppTest() {
    private fun MainActivity.shownTitle(): String? {
        val recycler = findViewById<RecyclerView>(R.id.mainFragRecycler)
        return recycler.getChildAt(0)?.findViewById<TextView>(R.id.questionListItemTitle)?.text?.toString()
    }

    @Test
    fun browsesPublicQuestionsHighestRepFirstLeavingOutVotedAndReported() {
        put("questions/a", question("a", "Alpha", rep = 5))
        put("questions/b", question("b", "Bravo", rep = 9))
        put("questions/c", question("c", "Charlie", rep = 1))
        put("questions/d", question("d", "Delta", rep = 20).apply { isPublic = false })
        put("questions/e", question("e", "Echo", rep = 30))
        put("questions/f", question("f", "Foxtrot", rep = 40))
        settings.yesRatedQuestionsList = arrayListOf(question("e", "Echo"))
        settings.setReportedQuestions(arrayListOf(question("f", "Foxtrot")))

        val activity = launch()
        click(activity.findViewById(R.id.menuFragShowQuestionsBtn))
        assertEquals("Bravo", activity.shownTitle())
        click(activity.findViewById(R.id.changeableFragNextButton))
        assertEquals("Alpha", activity.shownTitle())
        click(activity.findViewById(R.id.changeableFragNextButton))
        assertEquals("Charlie", activity.shownTitle())
        click(activity.findViewById(R.id.changeableFragNextButton))
        assertTrue(toasts().toString(), toasts().contains(context.getString(R.string.error_msg_no_more)))
    }
}
