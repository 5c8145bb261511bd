/*
 * Reuses the Robolectric application and overwrites these appData fields in place, so each call
 * replaces what an earlier test set; signedIn switches the three session fields on together.
 */
package zalvebex.instastory.storysaver

import org.robolectric.RuntimeEnvironment

/**
 * The application with appData as Welcome leaves it past the official-app check, its addresses
 * pointing at [base] (the Instagram servers' stand-in on this machine).
 */
fun pastOfficialCheck(base: String = "http://127.0.0.1:9/", signedIn: Boolean = false): AppDelegate {
    val app = RuntimeEnvironment.getApplication() as AppDelegate
    app.appData.apply {
        verbose = true
        running = true
        appId = ""; deviceId = ""; locale = "en_US"; baseUrl = base; secret = ""
        userAgent = "StorySaverTest"
        sslVersion = "TLS"
        cookieName = "cookie"
        headers = arrayOf("accept", "*/*")
        apiHost = base
        endpoint = "feed/reels_tray/"
        apiVersion = "v1"
        sessionId = "sessionid"
        urlReels = base + "feed/reel/%s/"
        urlReelsGuest = base + "stories/%s/"
        urlSearchGuest = base + "search/?query=%s"
        urlUserInfo = base + "users/%s/info/"
        loginURL = base + "accounts/login/"
        headerAccept = "text/html"
        headerEncode = "identity"
        headerLang = "en-US"
        loggingEnabled = signedIn
        cookieValue = if (signedIn) "sessionid=abc; ds_user_id=1001" else ""
        csrfToken = if (signedIn) "1001" else ""
    }
    return app
}
