/*
 * Previews one saved media file and offers three ways to hand it on: to the Instagram story or
 * feed composer, or to any app that accepts ACTION_SEND. The file path comes from the "media_path"
 * extra, and its extension picks the MIME type that every intent uses. Each intent wraps the file
 * in a FileProvider content URI with a read grant. It is started only when resolveActivity finds a
 * handler. The MediaView player follows the activity lifecycle: it plays on resume, pauses on
 * pause and is released on destroy.
 */
package zalvebex.instastory.storysaver.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.android.exoplayer2.C
import zalvebex.instastory.storysaver.R
import zalvebex.instastory.storysaver.view.MediaView
import java.io.File

class Share : AppCompatActivity(), View.OnClickListener {

    /**
     * Both are set only when the "media_path" extra exists; onClick reads them.
     */
    private lateinit var mediaPath: String
    private lateinit var mediaType: String

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnStory -> {
                // The authority is packageName + ".provider", which must match the FileProvider
                // declared for this app.
                val uri = FileProvider.getUriForFile(this,
                    applicationContext.packageName + ".provider",
                    File(mediaPath))

                Intent("com.instagram.share.ADD_TO_STORY").apply {
                    setDataAndType(uri, mediaType)

                    // The read grant lets the receiving app open the content URI without storage
                    // permission.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }.takeIf { packageManager.resolveActivity(it, 0) != null }?.let {
                    startActivityForResult(it, 0)
                }
            }
            R.id.btnShare -> {
                Intent(Intent.ACTION_SEND).apply {
                    putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@Share,
                        applicationContext.packageName + ".provider",
                        File(mediaPath)))

                    type = mediaType

                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }.takeIf { packageManager.resolveActivity(it, 0) != null }?.let {
                    startActivity(it)
                }
            }
            R.id.btnPost -> {
                // Goes ahead only when the Instagram package has a launch intent, that is, when it
                // is installed; the feed intent is then tied to that package.
                packageManager.getLaunchIntentForPackage("com.instagram.android")?.let { launchIntent ->
                    Intent("com.instagram.share.ADD_TO_FEED").apply {
                        setPackage("com.instagram.android")
                        putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@Share,
                            applicationContext.packageName + ".provider",
                            File(mediaPath)))
                        type = mediaType
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    }.takeIf { packageManager.resolveActivity(it, 0) != null }?.let {
                        startActivity(it)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        supportActionBar?.hide()

        intent?.extras?.getString("media_path")?.let {
            mediaPath = it
            mediaType = when {
                (it.endsWith(".mp4")) -> "video/*"
                else -> "image/*"
            }

            findViewById<MediaView>(
                R.id.mediaView).setPath(it)
        }

        findViewById<Button>(R.id.btnPost).setOnClickListener(this)
        findViewById<Button>(R.id.btnStory).setOnClickListener(this)
        findViewById<Button>(R.id.btnShare).setOnClickListener(this)

        findViewById<MediaView>(R.id.mediaView)
            .setVideoScaleMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)

        findViewById<MediaView>(R.id.mediaView)
            .setImageScaleMode(ImageView.ScaleType.CENTER)

        // The translucent bar flags exist only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        findViewById<MediaView>(R.id.mediaView)
            .releasePlayer()
    }

    override fun onPause() {
        super.onPause()

        findViewById<MediaView>(R.id.mediaView)
            .pause()
    }

    override fun onResume() {
        super.onResume()

        findViewById<MediaView>(R.id.mediaView)
            .play()
    }
}
