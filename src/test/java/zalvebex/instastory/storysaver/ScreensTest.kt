/*
 * Exercises the Welcome, Login, MainActivity and About screens, reading state from the
 * story_downloader_ref preferences and from appData. Login is driven by setting cookies in
 * CookieManager and then calling the WebView client's onPageFinished by hand. Logout goes through
 * the setting tab's button and its alert dialog. main() clears the active network before building
 * MainActivity, so no tab receives a network answer.
 */
package zalvebex.instastory.storysaver

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import app.fragment.SettingFragment
import app.fragment.GalleryFragment
import app.fragment.HomeFragment
import app.fragment.SearchFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import zalvebex.instastory.storysaver.activity.About
import zalvebex.instastory.storysaver.activity.Login
import zalvebex.instastory.storysaver.activity.MainActivity
import zalvebex.instastory.storysaver.activity.Welcome

/** The screens around signing in, with no network answers. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun prefs(app: AppDelegate) = app.getSharedPreferences("story_downloader_ref", Context.MODE_PRIVATE)
    /**
     * Takes the next started intent and returns its class name, or null when nothing was started.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
    private fun main(app: AppDelegate): MainActivity {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }
    private fun select(main: MainActivity, item: Int) {
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
        idle()
    }
    private fun clickLogout(main: MainActivity) {
        main.currentFragment!!.requireView().findViewById<View>(R.id.btnLogout).performClick()
        idle()
    }

    /** The check still refuses, but the buttons it joined before refusing work. */
    @Test
    fun welcomeButtonsBehindOfficialCheck() {
        val app = RuntimeEnvironment.getApplication() as AppDelegate
        val controller = Robolectric.buildActivity(Welcome::class.java)
        // runCatching keeps the expected throw from failing the test, and controller.get() still
        // hands back the half-started activity.
        assertNotNull(runCatching { controller.setup() }.exceptionOrNull())
        val welcome = controller.get()
        welcome.findViewById<View>(R.id.btnLogin).performClick()
        assertEquals(Login::class.java.name, started(welcome))
        // Guest entry must write run_data as false; the default of true makes a missing key fail.
        // It then starts MainActivity and finishes Welcome.
        welcome.findViewById<View>(R.id.btnGuest).performClick()
        assertFalse(prefs(app).getBoolean("run_data", true))
        assertEquals(MainActivity::class.java.name, started(welcome))
        assertTrue(welcome.isFinishing)
    }

    /** The login page loads with its headers; only a page leaving the session cookie signs in. */
    @Test
    fun loginKeepsSessionCookieAndOpensMain() {
        val app = pastOfficialCheck()
        val url = app.appData.loginURL
        // This cookie is already set when Login starts, so the first page finish below sees no new
        // session.
        CookieManager.getInstance().setCookie(url, "sessionid=old")
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        val web = login.findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals(mapOf("accept" to "text/html", "accept-encoding" to "identity", "accept-language" to "en-US"),
            shadowOf(web).lastAdditionalHttpHeaders)
        val client = shadowOf(web).webViewClient
        client.onPageFinished(web, url)
        assertNull(started(login))
        assertFalse(app.appData.loggingEnabled || login.isFinishing)

        CookieManager.getInstance().setCookie(url, "sessionid=abc")
        CookieManager.getInstance().setCookie(url, "ds_user_id=1001")
        client.onPageFinished(web, url)
        // The whole cookie string is stored under cok_data, and csrfToken takes the ds_user_id
        // value, 1001.
        assertEquals("sessionid=abc; ds_user_id=1001", prefs(app).getString("cok_data", null))
        assertEquals("1001", app.appData.csrfToken)
        assertTrue(app.appData.loggingEnabled)
        assertEquals(MainActivity::class.java.name, started(login))
        assertTrue(login.isFinishing)

        // a session cookie without the user id signs in with an empty id
        val again = Robolectric.buildActivity(Login::class.java).setup().get()
        CookieManager.getInstance().setCookie(url, "sessionid=new")
        val page = again.findViewById<WebView>(R.id.webView)
        shadowOf(page).webViewClient.onPageFinished(page, url)
        assertEquals("" to MainActivity::class.java.name, app.appData.csrfToken to started(again))
    }

    /** The first tab follows the sign-in; each tab shows its fragment, hides the last, reuses it. */
    @Test
    fun mainTabsShowOneFragmentEachAndReuseThem() {
        // A guest starts on the search tab; a signed-in user starts on the story tab with
        // HomeFragment.
        val guest = main(pastOfficialCheck())
        assertEquals(R.id.navigation_search, guest.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        assertTrue(guest.currentFragment is SearchFragment && guest.currentFragment!!.isVisible)

        val main = main(pastOfficialCheck(signedIn = true))
        val home = main.currentFragment
        assertTrue(home is HomeFragment && home.isVisible)
        // Each switch must show the chosen fragment and hide the previous one. Ending on the story
        // tab must give back the first HomeFragment, and four fragments in all show that none was
        // created twice.
        for ((item, type) in listOf(R.id.navigation_search to SearchFragment::class.java,
                R.id.navigation_recent to GalleryFragment::class.java,
                R.id.navigation_setting to SettingFragment::class.java, R.id.navigation_story to HomeFragment::class.java)) {
            val previous = main.currentFragment!!
            select(main, item)
            assertTrue(type.isInstance(main.currentFragment) && main.currentFragment!!.isVisible && previous.isHidden)
        }
        assertSame(home, main.currentFragment)
        assertEquals(4, main.supportFragmentManager.fragments.size)

        // recreated on the Recent tab, it shows the restored start tab alone, marked in the bar, and adds no fragment
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        select(controller.get(), R.id.navigation_recent)
        controller.recreate()
        idle()
        val fragments = controller.get().supportFragmentManager.fragments
        assertEquals(listOf(controller.get().currentFragment), fragments.filter { it.isVisible })
        assertTrue(controller.get().currentFragment is HomeFragment && fragments.size == 2)
        assertEquals(R.id.navigation_story, controller.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
    }

    /** As a guest logout opens Login; signed in it asks, No keeps the session, Yes resets it. */
    @Test
    fun logoutAsksThenResetsSession() {
        // A guest's logout starts Login at once, with no dialog.
        val guest = main(pastOfficialCheck())
        select(guest, R.id.navigation_setting)
        clickLogout(guest)
        assertEquals(Login::class.java.name, started(guest))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        val app = pastOfficialCheck(signedIn = true)
        // The session and run_data false are stored first, so the Yes branch can be seen clearing
        // them.
        prefs(app).edit().putString("cok_data", app.appData.cookieValue).putBoolean("run_data", false).commit()
        val main = main(app)
        select(main, R.id.navigation_setting)
        clickLogout(main)
        // No keeps the cookie, csrfToken, stored cok_data and sign-in as they were, and starts
        // nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(app.appData.loggingEnabled)
        assertEquals("sessionid=abc; ds_user_id=1001" to "1001", app.appData.cookieValue to app.appData.csrfToken)
        assertEquals("sessionid=abc; ds_user_id=1001", prefs(app).getString("cok_data", null))
        assertNull(started(main))

        clickLogout(main)
        // Yes empties the cookie and csrfToken, removes cok_data, sets run_data back to true, and
        // returns to Welcome while finishing MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(app.appData.loggingEnabled)
        assertEquals("" to "", app.appData.cookieValue to app.appData.csrfToken)
        assertNull(prefs(app).getString("cok_data", null))
        assertTrue(prefs(app).getBoolean("run_data", false))
        assertEquals(Welcome::class.java.name, started(main))
        assertTrue(main.isFinishing)
    }

    /** About shows its layout. */
    @Test
    fun aboutShowsItsLayout() {
        val about = Robolectric.buildActivity(About::class.java).setup().get()
        // android.R.id.content holds the inflated layout's root; its first child must show the app
        // name.
        val root = about.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(about.getString(R.string.app_name), (root.getChildAt(0) as TextView).text)
    }
}
