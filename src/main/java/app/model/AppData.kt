package app.model

/**
 * Lateinit fields throw UninitializedPropertyAccessException if read before being set; sessionId
 * and csrfToken start empty instead.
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
    lateinit var apiPath: String
    lateinit var apiVersion: String
    lateinit var appVersion: String
    lateinit var cookieName: String
    lateinit var headers: Array<String>
    var verbose: Boolean = false
    var sessionId: String = ""
    var csrfToken: String = ""
    lateinit var region: String
    var downloadCount: Int = 0
    var loggingEnabled: Boolean = false
}
