/*
 * Holds mutable settings and session values shared through the app delegate. The HTTP client
 * factory reads them, and the download notifiers update the count.
 */
package app.model

/**
 * Lateinit fields throw UninitializedPropertyAccessException if read before being set; sessionId,
 * csrfToken and cookieValue start empty instead.
 */
class AppData {

    var running: Boolean = true
    var enabled = false
    lateinit var userAgent: String
    lateinit var appId: String
    lateinit var deviceId: String
    lateinit var locale: String
    lateinit var baseUrl: String
    lateinit var sslVersion: String
    lateinit var secret: String
    lateinit var apiHost: String
    lateinit var endpoint: String
    lateinit var apiVersion: String
    lateinit var appVersion: String
    lateinit var cookieName: String
    /**
     * The header interceptor reads these as alternating name and value entries, so the array needs
     * an even length.
     */
    lateinit var headers: Array<String>
    var verbose: Boolean = false
    var sessionId: String = ""
    var csrfToken: String = ""
    lateinit var region: String
    /**
     * Incremented by CompletionNotifier after each successful download.
     */
    var downloadCount: Int = 0
    /**
     * When true, createClient adds the header interceptor.
     */
    var loggingEnabled: Boolean = false
    var cookieValue: String = ""
    lateinit var urlReels: String
    lateinit var urlReelsGuest: String
    lateinit var urlSearchGuest: String
    lateinit var urlUserInfo: String
    lateinit var loginURL: String
    lateinit var headerAccept: String
    lateinit var headerEncode: String
    lateinit var headerLang: String

    fun updateEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
