/*
 * Serves as the entry screen. It loads the native library, fills the shared appData from private
 * preferences and native getters, and then routes the user. A nonblank stored cookie marks the
 * session as logged in and sends the user straight to MainActivity. An earlier guest choice,
 * stored as run_data false, skips this screen through continueAsGuest. Otherwise the user picks
 * Login or Guest. If the native flag getBool1 is false, onCreate throws.
 */
package zalvebex.instastory.storysaver.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import zalvebex.instastory.storysaver.AppDelegate
import zalvebex.instastory.storysaver.R
import io.fabric.sdk.android.Fabric
import java.util.regex.Pattern

class Welcome : AppCompatActivity(), View.OnClickListener {
    companion object {
        /**
         * Runs once, when the class is first used, before any external function is called; a
         * missing library fails here with UnsatisfiedLinkError.
         */
        init {
            System.loadLibrary("native-lib")
        }
    }

    private lateinit var preference: SharedPreferences

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnLogin -> {
                startActivity(Intent(this,  Login::class.java))
            }
            R.id.btnGuest -> {
                continueAsGuest()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_welcome)

        supportActionBar?.hide()

        // Holds "run_data", which defaults to true until guest mode is chosen, and "cok_data", the
        // stored cookie string.
        preference = getSharedPreferences("story_downloader_ref",
            Context.MODE_PRIVATE)

        val applicationData = application as AppDelegate

        applicationData.appData.let {
            it.running = preference.getBoolean("run_data", true)

            it.verbose = getBool1()

            it.appId = getString1()
            it.deviceId = getString2()
            it.locale = getString3()
            it.baseUrl = getString4()
            it.userAgent = getString5()
            it.secret = getString6()
            it.sslVersion = getString7()
            it.cookieName = getString8()
            it.cookieValue = preference.getString("cok_data", null).orEmpty()

            it.headers = getArray1()

            // The array needs at least six entries; indices 0 to 5 fill the fields in the order
            // shown.
            getArray2().let { data ->
                it.apiHost = data[0]
                it.urlReels = data[1]
                it.endpoint = data[2]
                it.apiVersion = data[3]
                it.sessionId = data[4]
                it.urlReelsGuest = data[5]
            }

            // Pulls the digits after "ds_user_id=": "ds_user_id=12345; x=y" gives "12345".
            // group(1) throws IllegalStateException when find returns false.
            if (it.cookieValue.isNotBlank()) {
                val dataMatcher = Pattern.compile("ds_user_id=(\\d+)")
                    .matcher(it.cookieValue)

                dataMatcher.find()
                it.csrfToken = dataMatcher.group(1)
                it.loggingEnabled = true
            }
        }

        findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        findViewById<Button>(R.id.btnGuest).setOnClickListener(this)

        (application as AppDelegate).also {
            if (it.appData.verbose)
                if (it.appData.loggingEnabled) {
                    startActivity(Intent(this, MainActivity::class.java))

                    finish()
                } else {
                    if (!it.appData.running)
                        continueAsGuest()
                }
            else
                throw RuntimeException("Please use the official app!")
        }
    }

    private fun continueAsGuest() {
        // Saving false makes later launches skip this screen through the guest path; finish keeps
        // Back from returning here.
        preference.edit().putBoolean("run_data", false).apply()

        startActivity(Intent(this, MainActivity::class.java))

        finish()
    }

    override fun onResume() {
        super.onResume()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

        // Set again on every resume because user interaction clears the hide-navigation flag.
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    /* Native Shared Part */

    external fun getString1(): String
    /**
     * getString1 through getString8, the two arrays and getBool1 come from native-lib and are read
     * only in onCreate.
     */
    external fun getString2(): String
    external fun getString3(): String
    external fun getString4(): String
    external fun getString5(): String
    external fun getString6(): String
    external fun getString7(): String
    external fun getString8(): String

    external fun getArray1(): Array<String>
    external fun getArray2(): Array<String>

    external fun getBool1(): Boolean
}
