/*
 * Shows the stories of one user, whose details arrive as intent extras, and switches between a
 * loading view, a grid of media and a paged detail view. initListeners checks the network, builds
 * a User from the extras and sends one high-priority GET request. The request goes to the
 * logged-in or the guest endpoint, and its listener and callback are chosen by
 * appData.loggingEnabled. The callbacks are expected to fill tray and call showMediaList and
 * hideLoading. Tapping an item in the list then opens the pager at that position.
 */
package zalvebex.instastory.storysaver.activity

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.fragment.MediaListFragment
import app.fragment.MediaPagerFragment
import app.model.Reel
import app.model.User
import app.network.ApiService
import app.network.ArticleListener
import app.network.ItemListener
import app.request.MediaViewerDataCallback
import app.request.MediaViewerUpdateCallback
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Priority
import android.util.Log
import zalvebex.instastory.storysaver.R

class MediaViewer : BaseActivity(), MediaListFragment.OnMediaInteractionListener {
    /**
     * Created in attachAppData; initListeners reads it, so attachAppData has to run first.
     */
    private lateinit var connection: ApiService
    /**
     * Read by showMediaList and openDetail; reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tray: Reel

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_media_viewer)
        super.onCreate(savedInstanceState)

        // Only the write permission is checked, but read and write are requested together under
        // request code 111, which onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                111)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            111 -> {
                // grantResults[0] belongs to READ_EXTERNAL_STORAGE, the first entry of the
                // requested array; either outcome is only logged.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(javaClass.simpleName, "Permission has been granted by user")
                } else {
                    Log.d(javaClass.simpleName, "Permission has been denied by user")
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()

        showLoading()
    }

    override fun onResume() {
        super.onResume()
        // Lets content lay out behind the status bar; it is set again on every resume.
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    override fun attachAppData() {
        super.attachAppData()

        connection = ApiService(this, appData)
    }

    override fun initListeners() {
        // Without a network only the error dialog appears and no request is sent.
        if (!ApiService.isNetworkConnected(this)) {
            val alert = AlertDialog.Builder(this)

            alert.setTitle("Error")
            alert.setMessage("No network connection!")

            alert.setPositiveButton("YES", DismissDialogListener)

            alert.create().show()
        } else intent?.extras?.let {
            val userId = it.getString("user_id")
            val userName = it.getString("user_name")
            val userFullName = it.getString("user_full_name")
            val userProfile = it.getString("user_full_profile")

            // All four extras must be present; if any is missing, no request is sent.
            if (userId != null && userName != null &&
                userFullName != null && userProfile != null) {
                title = "$userFullName's stories"

                val user = User(userId).apply {
                    this.userName = userName
                    this.fullName = userFullName
                    this.profileUrl = userProfile
                }

                // Logged in, userId is put into the urlReels template and the body is parsed as
                // JSON; as a guest, user.guestKey() fills urlReelsGuest and the body is read as a
                // string. For a template "…/%s/…" and userId "42", the URL becomes "…/42/…".
                if (appData.loggingEnabled) {
                    showLoading()

                    val callback = MediaViewerDataCallback(this)

                    val format = String.format(connection.appData.urlReels, userId)
                    val request = ANRequest.GetRequestBuilder<ANRequest.GetRequestBuilder<*>>(format)

                    request.setPriority(Priority.IMMEDIATE)

                    ANRequest<ANRequest<*>>(request).getAsJSONObject(ItemListener(connection, callback))
                } else {
                    showLoading()

                    val callback = MediaViewerUpdateCallback(this)

                    val format = String.format(connection.appData.urlReelsGuest, user.guestKey())
                    val request = ANRequest.GetRequestBuilder<ANRequest.GetRequestBuilder<*>>(format)

                    request.setPriority(Priority.IMMEDIATE)

                    ANRequest<ANRequest<*>>(request).getAsString(ArticleListener(connection, callback, user))
                }
            }
        }
    }

    /**
     * Replaces the container with a fresh list fragment. commitAllowingStateLoss keeps it from
     * throwing when a network result arrives after the activity has saved its state.
     */
    fun showMediaList() {
        Log.d(javaClass.simpleName, "user has ${tray.items?.size} media)")

        MediaListFragment().apply {
            this.tray = this@MediaViewer.tray

            supportFragmentManager.beginTransaction()
                .replace(R.id.viewContainer, this, "listFragment")
                .commitAllowingStateLoss()
        }
    }

    fun showLoading() {
        findViewById<FrameLayout>(R.id.viewLoading).visibility = View.VISIBLE
    }

    fun hideLoading() {
        findViewById<FrameLayout>(R.id.viewLoading).visibility = View.GONE
    }

    /**
     * Adds the pager to the back stack under "detail", so Back returns to the list; plain commit
     * throws if the state has already been saved.
     */
    private fun openDetail(index: Int) {
        MediaPagerFragment.newInstance(tray.items, index).apply {
            supportFragmentManager.beginTransaction()
                .replace(R.id.viewContainer, this, "listFragment")
                .addToBackStack("detail")
                .commit()
        }
    }

    /* Callback for handling collection viewer interaction */

    override fun onMediaClicked(position: Int, view: ImageView) {
        Log.d(javaClass.simpleName, "Item did selected $position")

        // The grid position is passed unchanged as the pager's start index.
        openDetail(position)
    }
}
