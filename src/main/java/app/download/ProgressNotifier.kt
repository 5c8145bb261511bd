/*
 * Shows download progress as a notification that is rebuilt and reposted on each progress callback
 * under one notificationId, so each post replaces the previous one.
 */
package app.download

import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.androidnetworking.interfaces.DownloadProgressListener
import android.util.Log
import zalvebex.instastory.storysaver.R
import zalvebex.instastory.storysaver.service.DownloadService

class ProgressNotifier(
    private val service: DownloadService,
    private val path: String,
    private val notificationId: Int
) : DownloadProgressListener {

    override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
        Log.d(service.javaClass.simpleName, "DownloadProgress : " + bytesDownloaded + " : " + totalBytes)

        val icon = BitmapFactory.decodeResource(service.resources, R.mipmap.ic_launcher_round)

        val builder = NotificationCompat.Builder(service.applicationContext, "story_channel_id").apply {
            // The title is the file path itself, not a display name.
            setContentTitle(path)
            setContentText("Downloading...")
            setLargeIcon(icon)
            setSmallIcon(R.mipmap.ic_launcher_round)
            // Determinate bar with max totalBytes and current bytesDownloaded; e.g. 512 of 2048
            // bytes fills a quarter of the bar.
            setProgress(totalBytes.toInt(), bytesDownloaded.toInt(), false)
        }

        val notification = builder.build()
        DownloadService.getNotificationManager(service).notify(notificationId, notification)
    }
}
