/*
 * Drives the story, search and setting tabs and the MediaViewer activity against the local server
 * that InstagramStandIn starts. The tests run the main looper until the server's answers show up
 * as rows, visibility changes, started intents and logged request paths. Each test first calls
 * pastOfficialCheck with the server's base and a sign-in flag, then builds an activity, so that
 * call must come first. offline() clears the active network so later steps can show that nothing
 * is requested and that an alert dialog appears instead. The last test calls the listeners and
 * ApiService parsers directly to check that failures give null and incomplete entries are dropped.
 */
package zalvebex.instastory.storysaver

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.model.Reel
import app.fragment.SettingFragment
import app.model.User
import app.network.ApiService
import app.network.ArticleListener
import app.network.ItemListener
import app.network.TrayListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import instagram.InstagramStandIn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import zalvebex.instastory.storysaver.activity.Login
import zalvebex.instastory.storysaver.activity.MainActivity
import zalvebex.instastory.storysaver.activity.MediaViewer

/** Stories, search, the story viewer and the setting tab against the Instagram servers' stand-in, and the parsers' error paths. */
@RunWith(RobolectricTestRunner::class)
class NetJobsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server, which stop()
     * shuts down; its requests log is what asked() searches.
     */
    private val server = InstagramStandIn.start()
    /**
     * Anna's values, in the same order as extras; viewer() zips the two lists, and the first test
     * compares them with a started intent.
     */
    private val anna = listOf("2001", "anna", "Anna Berg", server.base + "media/photo.jpg")
    private val extras = listOf("user_id", "user_name", "user_full_name", "user_full_profile")

    @After
    fun stop() = server.stop()

    /**
     * Runs every task queued on the main looper, so work posted back to the UI takes effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls done every 20 ms and runs the looper between checks so posted work can finish; after
     * 10 seconds it fails with "no " plus what.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no $what" }
            idle(); Thread.sleep(20)
        }
    }

    /**
     * Sets no active network on the shadowed ConnectivityManager, so the app counts as offline for
     * the rest of the test.
     */
    private fun offline() = shadowOf(RuntimeEnvironment.getApplication()
        .getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /**
     * Matches by substring, so asked("anna") is also true for a path such as "/stories/anna/".
     */
    private fun asked(what: String) = server.requests.any { what in it }

    /**
     * Sets up the app with the given sign-in and builds MainActivity through its whole start. A
     * tab of 0 keeps the start tab. The final idle lets the chosen tab's fragment appear.
     */
    private fun main(signedIn: Boolean, tab: Int = 0): MainActivity {
        pastOfficialCheck(server.base, signedIn)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (tab != 0) a.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = tab
        idle()
        return a
    }

    /**
     * Force-unwraps the fragment, so a missing fragment fails with a NullPointerException instead
     * of reaching an assertion.
     */
    private fun Fragment?.find(id: Int): View = this!!.requireView().findViewById(id)
    private fun Fragment?.text(id: Int) = (find(id) as TextView).text.toString()

    /** Lays the list out and reads each row's names. */
    private fun rows(list: RecyclerView): List<String> {
        // A RecyclerView creates no child views until it is measured and laid out; the 480 by 2000
        // px box gives room for the rows the tests expect.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            // Each row reads as its full name, a space, then its user name text, e.g. "Anna Berg
            // @anna".
            it.findViewById<TextView>(R.id.tvFullName).text.toString() + " " + it.findViewById<TextView>(R.id.tvUserName).text
        }
    }

    /**
     * Passes only the first count extras, so viewer(3) leaves out user_full_profile.
     */
    private fun viewer(count: Int = 4): MediaViewer {
        val intent = Intent(RuntimeEnvironment.getApplication(), MediaViewer::class.java)
        extras.zip(anna).take(count).forEach { (k, v) -> intent.putExtra(k, v) }
        return Robolectric.buildActivity(MediaViewer::class.java, intent).setup().get()
    }

    @Test
    fun storiesTabListsTrayAndOpensViewerGuestSeesLogin() {
        val a = main(true)
        val list = a.homeFragment.find(R.id.rvListUsers) as RecyclerView
        // The tray arrives from the server, so the test waits for the adapter to hold both users
        // before reading rows.
        waitFor("tray") { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Anna Berg @anna", "Annika Lund @annika"), rows(list))
        // Clicking the first row must start MediaViewer with anna's four extras;
        // nextStartedActivity takes the latest intent the shadow recorded.
        list.getChildAt(0).performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(MediaViewer::class.java.name, started.component?.className)
        assertEquals(anna, extras.map { started.getStringExtra(it) })

        // As a guest, the story tab shows the login view instead of the list, and its button
        // starts Login.
        val g = main(false, R.id.navigation_story)
        assertEquals(View.VISIBLE, g.homeFragment.find(R.id.viewLogin).visibility)
        assertEquals(View.GONE, g.homeFragment.find(R.id.rvListUsers).visibility)
        g.homeFragment.find(R.id.btnLogin).performClick()
        assertEquals(Login::class.java.name, shadowOf(g).nextStartedActivity.component?.className)
    }

    @Test
    fun searchListsMatchesBlankQueryShowsRecentOfflineAsksNothing() {
        val s = main(false).searchFragment
        val search = s.find(R.id.searchView) as SearchView
        val result = s.find(R.id.rcvResult) as RecyclerView
        // A query typed without submit is enough to start a search.
        search.setQuery("ann", false)
        waitFor("results") { result.adapter?.itemCount == 2 }
        assertEquals(listOf("Anna Berg @anna", "Annika Lund @annika"), rows(result))
        assertEquals(View.INVISIBLE, s.find(R.id.vRecent).visibility)

        // A blank query is checked with no wait: the recent view shows, and the results are
        // emptied and hidden at once.
        search.setQuery(" ", false)
        assertEquals(View.VISIBLE, s.find(R.id.vRecent).visibility)
        assertEquals(View.INVISIBLE, result.visibility)
        assertEquals(0, result.adapter?.itemCount)

        // With no network, a query must raise an alert dialog and never reach the server; the 200
        // ms sleep gives any stray request time to appear in the log.
        offline()
        search.setQuery("bob", false)
        idle(); Thread.sleep(200)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertTrue(!asked("bob"))
    }

    @Test
    fun viewerShowsReelSignedInAndStoryPageAsGuest() {
        // Runs once signed in and once as a guest. Both must show the same header and three media
        // tiles. The asked check after the loop confirms that the reel endpoint and the story page
        // were both requested.
        for (signedIn in listOf(true, false)) {
            pastOfficialCheck(server.base, signedIn)
            val v = viewer()
            // Waits until the fragment tagged listFragment exists and has a view.
            waitFor("list") { v.supportFragmentManager.findFragmentByTag("listFragment")?.view != null }
            val f = v.supportFragmentManager.findFragmentByTag("listFragment")
            // Two images and one video in the header, matching the three grid cells counted below.
            assertEquals(listOf("Anna Berg", "@anna", "2 images", "1 video"),
                listOf(R.id.tvUserFullName, R.id.tvUserName, R.id.tvNumImage, R.id.tvNumVideo).map { f.text(it) })
            val grid = f.find(R.id.rcvMedias) as RecyclerView
            grid.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
            grid.layout(0, 0, 480, 2000)
            assertEquals(3, grid.childCount)
        }
        assertTrue(asked("/feed/reel/2001/") && asked("/stories/anna/"))

        // The log is cleared so the next check covers only a viewer started without
        // user_full_profile, which must request nothing about anna.
        server.requests.clear()
        viewer(3)
        idle(); Thread.sleep(200)
        assertTrue(!asked("anna") && !asked("2001"))

        // Offline, a viewer with all four extras shows an alert and again requests nothing.
        offline()
        viewer()
        idle(); Thread.sleep(200)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertTrue(!asked("anna") && !asked("2001"))
    }

    @Test
    fun settingTabShowsFetchedProfileGuestSeesLogin() {
        val a = main(true, R.id.navigation_setting)
        val s = a.settingFragment
        // A non-empty full name means the fetched profile has been shown.
        waitFor("profile") { s.text(R.id.userFullName).isNotEmpty() }
        assertEquals(listOf("Test Me", "@me"), listOf(R.id.userFullName, R.id.userName).map { s.text(it) })
        assertEquals(View.VISIBLE, s.find(R.id.viewProfile).visibility)

        // a profile answered after the page has gone changes nothing
        SettingFragment.retry(s as SettingFragment)
        // Removes the fragment right after the retry starts, so the second answer comes back after
        // the fragment is gone.
        a.supportFragmentManager.beginTransaction().remove(s).commitNow()
        // Two /users/ requests mean the retry reached the server; the sleep and idle then let its
        // answer be handled against the removed fragment.
        waitFor("second fetch") { server.requests.count { it.startsWith("/users/") } == 2 }
        Thread.sleep(300); idle()

        // As a guest, the setting tab hides the profile and shows the login view.
        val g = main(false, R.id.navigation_setting).settingFragment
        assertEquals(View.GONE, g.find(R.id.viewProfile).visibility)
        assertEquals(View.VISIBLE, g.find(R.id.viewLogin).visibility)
    }

    @Test
    fun parsersAnswerNullOnFailureAndDropMalformedEntries() {
        val app = pastOfficialCheck(server.base, true)
        val api = ApiService(app, app.appData)
        val user = """"user":{"pk":"1","username":"a","full_name":"A","profile_pic_url":"p"}"""
        val img = """"image_versions2":{"candidates":[{"width":8,"height":8,"url":"i"},{"url":"bad"}]}"""
        // Three items: an image whose second candidate lacks width and height, a video with no
        // versions at all, and a video with both image and video versions.
        val reel = """{"status":"ok","id":"1","latest_reel_media":"5",$user,"items":[{"pk":"1","media_type":1,"taken_at":5,$img},
            {"pk":"2","media_type":2,"taken_at":5},{"pk":"3","media_type":2,"taken_at":5,$img,
            "video_versions":[{"width":8,"height":8,"url":"v"}],"has_audio":true,"video_duration":2}]}"""
        var got: Any? = null
        ItemListener(api) { got = it }.onResponse(JSONObject(reel))
        (got as Reel).let {
            // The bare video is dropped, leaving 2 items counted as 1 image and 1 video; the first
            // item keeps only its complete candidate.
            assertEquals(listOf(2, 1, 1, 1), listOf(it.items.size, it.imageCount, it.videoCount, it.items[0].imageVersions.size))
            // The kept video's first thumbnail is its video URL "v", not the image candidate "i".
            assertEquals("v", it.items[1].thumbnails[0].url)
        }
        // Of two tray entries that share id 1, only one survives; parseUserList below likewise
        // keeps one of its two entries.
        TrayListener(api) { got = it }.onResponse(JSONObject("""{"status":"ok","tray":[{"id":"1","latest_reel_media":"5"},{"id":"1","latest_reel_media":"5",$user}]}"""))
        assertEquals(1, (got as List<*>).size)
        assertEquals(1, api.parseUserList(JSONArray("""[{"pk":"2","username":"b"},{$user}]""")).size)

        // A status other than ok makes each listener pass null. got is reset to 1 between calls,
        // so each null must come from the call just made.
        TrayListener(api) { got = it }.onResponse(JSONObject("""{"status":"fail"}"""))
        assertNull(got)
        got = 1
        ItemListener(api) { got = it }.onResponse(JSONObject("""{"status":"fail"}"""))
        assertNull(got)
        got = 1
        // A body of only whitespace also gives null.
        ArticleListener(api, { got = it }, User("1")).onResponse(" \n")
        assertNull(got)

        // answers without the user list or the user give null
        app.appData.urlSearchGuest = app.appData.urlReels
        // Sending the guest search to the reel URL, and the user info request to the search URL,
        // gives each call an answer of the wrong shape.
        app.appData.urlUserInfo = server.base + "search/?query=%s"
        var users: Any? = 1
        got = 1
        api.searchUsers("2001") { users = it }
        api.fetchUser("anna") { got = it }
        // Both values start non-null, so the wait ends only once each callback has been called
        // with null.
        waitFor("answers") { users == null && got == null }
    }
}
