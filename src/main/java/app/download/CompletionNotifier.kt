/*
 * Reports a finished or failed download as a notification. On success it counts the download, asks
 * the media scanner to index the saved file, and posts a notification that opens the Share screen
 * with the file path. On failure it posts a plain failure notice. Both outcomes post under the
 * same notificationId, so they replace whatever was last shown under that id, such as a progress
 * notification posted with the same id.
 */
package app.download

import android.content.Intent
import android.app.PendingIntent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import androidx.core.app.NotificationCompat
import android.util.Log
import zalvebex.instastory.storysaver.R
import zalvebex.instastory.storysaver.activity.Share
import zalvebex.instastory.storysaver.service.DownloadService
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener

class CompletionNotifier(
    private val service: DownloadService,
    private val path: String,
    private val notificationId: Int,
    private val message: String
) : DownloadListener {

    override fun onDownloadComplete() {
        Log.d(javaClass.simpleName, "DownloadComplete")
        // Shared counter in AppData, raised by one after each successful download.
        service.appDelegate.appData.downloadCount++
        MediaScannerConnection.scanFile(service.applicationContext, arrayOf<String>(path), null, null)
        val intent = Intent(service, Share::class.java).apply {
            putExtra("media_path", path)
        }
        Log.d(intent.javaClass.simpleName, "Services path = $path")
        // notificationId doubles as the request code, so downloads with different ids keep
        // separate pending intents. FLAG_CANCEL_CURRENT discards an earlier matching pending
        // intent before this one is created.
        val pendingIntent = PendingIntent.getActivity(service, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val icon = BitmapFactory.decodeResource(service.resources, R.mipmap.ic_launcher_round)

        val builder = NotificationCompat.Builder(service, "story_channel_id").apply {
            setContentTitle(message)
            setContentText("Download successfully")
            setLargeIcon(icon)
            setSmallIcon(R.mipmap.ic_launcher_round)
            setContentIntent(pendingIntent)
            setAutoCancel(true)
        }

        val notification = builder.build()
        DownloadService.getNotificationManager(service).notify(notificationId, notification)
    }

    override fun onError(error: ANError?) {
        Log.d(javaClass.simpleName, "DownloadError ${error?.localizedMessage}")
        val icon = BitmapFactory.decodeResource(service.resources, R.mipmap.ic_launcher_round)

        val builder = NotificationCompat.Builder(service.applicationContext, "story_channel_id").apply {
            setContentTitle(message)
            setContentText("Download failed")
            setLargeIcon(icon)
            setSmallIcon(R.mipmap.ic_launcher_round)
            // Without a content intent, tapping the failure notice only dismisses it.
            setAutoCancel(true)
        }

        val notification = builder.build()
        DownloadService.getNotificationManager(service).notify(notificationId, notification)
    }
}
