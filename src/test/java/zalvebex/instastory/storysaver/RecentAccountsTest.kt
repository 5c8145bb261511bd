/*
 * Seeds the search fragment's private result list by reflection and taps rows 0, 1, 0. Each tap
 * must open MediaViewer with that user's id, and afterwards the in-memory recent list and the
 * database both read "1", "2", newest first with no duplicate. A second MainActivity then loads
 * the same order from the database and shows user 1's name in its first recent row.
 */
package zalvebex.instastory.storysaver

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fragment.SearchFragment
import app.model.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import zalvebex.instastory.storysaver.activity.MainActivity
import zalvebex.instastory.storysaver.activity.MediaViewer
import java.time.Duration

/** A tapped search result goes to the top of the recent list and the database, once. */
@RunWith(RobolectricTestRunner::class)
class RecentAccountsTest {
    private fun search() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .searchFragment as SearchFragment

    @Test
    fun tappedResultsAreKeptNewestFirstWithoutDuplicates() {
        val app = pastOfficialCheck()
        app.db.clearAllTables()
        val search = search()
        // listUsers is private, so reflection fills the results without a network search;
        // notifyDataSetChanged below makes the adapter show them.
        @Suppress("UNCHECKED_CAST")
        val results = SearchFragment::class.java.getDeclaredField("listUsers")
            .apply { isAccessible = true }.get(search) as MutableList<User>
        results.addAll(listOf(user("1"), user("2")))
        val rcv = search.requireView().findViewById<RecyclerView>(R.id.rcvResult)
        rcv.visibility = View.VISIBLE
        rcv.adapter!!.notifyDataSetChanged()
        // Taps 1, 2, 1: the repeat of user 1 must move it to the top instead of adding a second
        // entry.
        for (i in listOf(0, 1, 0)) {
            Thread.sleep(2) // each tap stamps a later click time
            // Advancing the looper by a second lets posted work finish before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            rcv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            val viewer = shadowOf(search.requireActivity()).nextStartedActivity
            assertEquals(MediaViewer::class.java.name, viewer.component!!.className)
            assertEquals(results[i].id, viewer.getStringExtra("user_id"))
        }
        assertEquals(listOf("1", "2"), search.listRecent.map { it.id })
        assertEquals(listOf("1", "2"), app.db.getItemDao().all.map { it.id })

        val again = search()
        // A freshly built search fragment reads the recent order back from the database.
        assertEquals(listOf("1", "2"), again.listRecent.map { it.id })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val rows = again.requireView().findViewById<RecyclerView>(R.id.rcvRecent)
        assertEquals("@u1", rows.getChildAt(0).findViewById<TextView>(R.id.tvUserName).text)
        app.db.clearAllTables() // the database singleton outlives this test's application
    }
}
