/*
 * Runs the sign-in page in a WebView and watches its cookies to catch a logged-in session.
 * WebClient checks the cookie on each navigation and finished page. Once it contains
 * appData.sessionId, the cookie and the ds_user_id digits go into the shared AppData, the cookie
 * is saved to preferences and MainActivity opens. Nothing loads unless appData.verbose is true.
 */
package zalvebex.instastory.storysaver.activity

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import app.model.AppData
import android.util.Log
import zalvebex.instastory.storysaver.AppDelegate
import zalvebex.instastory.storysaver.R
import java.util.regex.Pattern

class Login : AppCompatActivity() {
	lateinit var appData: AppData

	/**
	 * Passes WebView load progress, 0 to 100, to the progress bar.
	 */
	inner class ChromeClient : WebChromeClient() {

		override fun onProgressChanged(view: WebView?, newProgress: Int) {
			super.onProgressChanged(view, newProgress)
			findViewById<ProgressBar>(R.id.progressBar).apply {
				setProgress(newProgress)
			}
		}
	}

	inner class WebClient : WebViewClient() {
		
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		override fun shouldOverrideUrlLoading(view: WebView?, url: WebResourceRequest?): Boolean {
			Log.d(javaClass.simpleName, "shouldOverrideUrlLoading: ${url?.url?.path}")
			return checkSessionCookie(url?.url.toString())
		}

		override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
			Log.d(javaClass.simpleName, "shouldOverrideUrlLoading: $url")
			return checkSessionCookie(url)
		}

		override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
			super.onPageStarted(view, url, favicon)

			Log.d(javaClass.simpleName, "onPageStarted: $url")
			// Each new page shows the bar again at 0; onPageFinished and onReceivedError hide it.
			findViewById<ProgressBar>(R.id.progressBar).apply {
				visibility = View.VISIBLE
				setProgress(0)
			}
		}

		override fun onPageFinished(view: WebView?, url: String?) {
			super.onPageFinished(view, url)
			Log.d(javaClass.simpleName, "onPageFinished: $url")

			findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
			// Finished pages are checked as well as navigations, so a cookie set during a plain
			// page load is still seen; the return value is unused here.
			checkSessionCookie(url)
		}

		override fun onReceivedError(
			view: WebView?,
			request: WebResourceRequest?,
			error: WebResourceError?
		) {
			super.onReceivedError(view, request, error)
			findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
		}

		/**
		 * A null url, appData.verbose being false or no matching cookie all return false and
		 * change nothing.
		 */
		private fun checkSessionCookie(url: String?): Boolean {
			if (url != null && appData.verbose) {
				val manager = CookieManager.getInstance()
				val cookie = manager.getCookie(url)
				if (cookie != null && cookie.contains(appData.sessionId)) {
					appData.cookieValue = cookie

					// Takes the digits after ds_user_id=, so "ds_user_id=123; x=y" gives "123".
					// A cookie without it gives an empty id.
					val matcher = Pattern.compile("ds_user_id=(\\d+)").matcher(cookie)
					appData.csrfToken = if (matcher.find()) matcher.group(1) else ""

					// MainActivity reads this flag to choose the story tab instead of search, and
					// resetAppData clears it along with the cok_data key.
					appData.loggingEnabled = true
					getSharedPreferences("story_downloader_ref", Context.MODE_PRIVATE)
						.edit()
						.putString("cok_data", cookie)
						.apply()

					findViewById<WebView>(R.id.webView).stopLoading()
					openMainActivity()
					return true
				}
			}

			return false
		}
	}

	private fun openMainActivity()
	{
		startActivity(Intent(this@Login, MainActivity::class.java))
		// finishAffinity closes Login and every activity below it in the task, so back from
		// MainActivity does not return here.
		finishAffinity()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_login)
		appData = (application as AppDelegate).appData

		if (appData.verbose) {
			findViewById<WebView>(R.id.webView).apply {
				val settings = settings
				settings.javaScriptEnabled = true
				webViewClient = WebClient()
				webChromeClient = ChromeClient()

				settings.loadWithOverviewMode = true
				settings.useWideViewPort = true
				settings.setAppCacheEnabled(true)
				settings.domStorageEnabled = true

				Log.d(this@Login.javaClass.simpleName, "start Loading")
				// Clears cookies, cache and history with both the callback calls and the older
				// calls, so no earlier session cookie can match before the user signs in.
				CookieManager.getInstance().removeAllCookies(null)
				CookieManager.getInstance().removeSessionCookies(null)
				CookieManager.getInstance().flush()
				CookieManager.getInstance().removeAllCookie()
				CookieManager.getInstance().removeSessionCookie()
				clearCache(true)
				clearHistory()

				val cookieManager = CookieManager.getInstance()
				cookieManager.setAcceptCookie(true)
				// Third-party cookies are switched on per WebView, and setAcceptCookie alone does
				// not cover them.
				cookieManager.setAcceptThirdPartyCookies(this, true)

				// These headers go only with this first loadUrl, while the user agent set below
				// applies to every request the WebView makes.
				val header = HashMap<String, String>()
				header["accept"] = appData.headerAccept
				header["accept-encoding"] = appData.headerEncode
				header["accept-language"] = appData.headerLang
				settings.userAgentString = appData.userAgent

				loadUrl(appData.loginURL, header)
			}
		}

		supportActionBar?.hide()
		findViewById<ProgressBar>(R.id.progressBar).setProgress(0)
	}
}
