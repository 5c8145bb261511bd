/*
 * Plays or shows one Media item in a MediaView, as a single page with a download button. The page
 * plays only when told to. Local "media_event" broadcasts carry a "media_id", and the page whose
 * mediaId matches plays while every other page pauses. The receiver is registered in onStart and
 * unregistered in onStop. The player is released in onPause and in onStop. onResume sets the media
 * again and plays only when AppDelegate.mediaId matches. Download picks a folder and a timestamped
 * file name and hands the URL to DownloadService.
 */
package app.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.model.Media
import zalvebex.instastory.storysaver.AppDelegate
import zalvebex.instastory.storysaver.R
import zalvebex.instastory.storysaver.service.DownloadService
import zalvebex.instastory.storysaver.view.MediaView
import java.io.File

class MediaViewerFragment : Fragment(), View.OnClickListener {
    companion object MediaViewerFactory {
        /**
         * Create pages only through this method: mediaData is lateinit, and onResume reads it.
         * mediaId pairs the page with the ids in broadcasts and with AppDelegate.mediaId.
         */
        fun newInstance(media: Media, mediaId: Int): MediaViewerFragment {
            val fragment = MediaViewerFragment()
            fragment.mediaData = media
            fragment.mediaId = mediaId
            return fragment
        }
    }

    lateinit var mediaView: MediaView
    lateinit var btnDownload: ImageButton
    lateinit var mediaData: Media
    var mediaId = -1

    override fun onPause() {
        super.onPause()
        // Frees the player when the page leaves the foreground. onResume rebuilds it through
        // setMedia.
        mediaView.releasePlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // Releases the player again and removes the receiver, so a stopped page gets no play or
        // pause commands.
        mediaView.releasePlayer()

        context?.let {
            LocalBroadcastManager.getInstance(it)
                    .unregisterReceiver(mediaEventReceiver)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration here pairs with the unregister in onStop, so each start adds exactly one
        // registration for the action "media_event".
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(mediaEventReceiver, IntentFilter("media_event"))
        // Starts paused. onResume decides whether to play.
        mediaView.pause()
    }

    override fun onResume() {
        super.onResume()
        // onPause released the player, so the page prepares its media again on every resume.
        mediaView.setMedia(mediaData)
        // Only the page whose id equals the one held by AppDelegate resumes playback; the rest
        // stay paused, as a new player starts paused.
        if ((activity?.application as AppDelegate).mediaId == mediaId) {
            mediaView.play()
        }
    }

    /**
     * An inner class, so it reads the mediaId and mediaView of its own fragment. Example: a
     * broadcast with media_id 2 makes page 2 play, and pages 1 and 3 pause.
     */
    inner class MediaEventReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Falls back to -1 when the intent has no "media_id" extra.
            val playingMediaId = intent.getIntExtra("media_id", -1)
            if (playingMediaId == mediaId) {
                mediaView.play()
            } else {
                mediaView.pause()
            }
        }
    }

    /**
     * Keeps one instance per fragment, so onStop unregisters the same object that onStart
     * registered.
     */
    private val mediaEventReceiver = MediaEventReceiver()

    /**
     * Listens for local "media_event" broadcasts from start until stop.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // mediaView and btnDownload are assigned here, and every later lifecycle method depends on
        // them.
        val view = inflater.inflate(R.layout.fragment_media_viewer, container, false)
        mediaView = view.findViewById(R.id.mediaView)
        btnDownload = view.findViewById(R.id.btn_download)
        btnDownload.setOnClickListener(this)
        return view
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_download -> {
                val context = requireContext()
                // Uses DCIM/Story-IG on external storage when it is mounted. Otherwise it uses the
                // app's private "Story-IG" directory from getDir, which creates that directory.
                var mediaDir = if(Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
                    File(Environment.getExternalStorageDirectory(),
                        Environment.DIRECTORY_DCIM + "/Story-IG")
                else context.getDir("Story-IG", Context.MODE_PRIVATE)

                // mkdirs also creates any missing parent folders.
                if (!mediaDir.exists()) {
                    mediaDir.mkdirs()
                }

                val saveDir = mediaDir.absolutePath
                // The name is "story-" plus the current milliseconds, such as story-<millis>.jpg
                // for type 1 and story-<millis>.mp4 for any other type.
                val fileName = "story-${System.currentTimeMillis()}".let {
                    if (mediaData.type == 1) "$it.jpg" else "$it.mp4"
                }

                // Type 1 downloads the first imageVersions URL, and every other type downloads the
                // first thumbnails URL. The list used must not be empty, and for other types
                // thumbnails must not be null, or !! throws.
                val mediaUrl = if (mediaData.type == 1) mediaData.imageVersions[0].url
                    else mediaData.thumbnails!![0].url

                // DownloadService fetches the URL into saveDir under fileName.
                DownloadService.startDownload(context, mediaUrl, saveDir, fileName)
            }
        }
    }
}
