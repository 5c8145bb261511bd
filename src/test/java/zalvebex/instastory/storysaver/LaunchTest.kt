package zalvebex.instastory.storysaver

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import zalvebex.instastory.storysaver.activity.Welcome

/**
 * The launcher opens, the native configuration is read and the official-app check refuses.
 * Run alone it is the app's start: it prints what stopped the launch.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun welcomeReadsNativeConfigurationAndOfficialCheckRefuses() {
        val app = RuntimeEnvironment.getApplication() as AppDelegate
        val error = runCatching { Robolectric.buildActivity(Welcome::class.java).setup() }.exceptionOrNull()
        var cause = error
        while (cause != null && cause.message != "Please use the official app!") cause = cause.cause
        println("Welcome launch stopped with: ${cause?.message ?: error}")
        assertEquals("Please use the official app!", cause?.message)
        assertFalse(app.appData.verbose)
        assertEquals("", app.appData.urlReelsGuest)
        assertEquals("", app.appData.userAgent)
    }
}
