package app.download

import android.content.Intent
import android.app.PendingIntent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import g.i.e.e_2
import h.d.b.b.e.a.kq1
import zalvebex.instastory.storysaver.R
import zalvebex.instastory.storysaver.activity.Share
import zalvebex.instastory.storysaver.service.DownloadService

class CompletionNotifier(
    private val service: DownloadService,
    private val path: String,
    private val notificationId: Int,
    private val message: String
) : h.b.f.a {

    override fun a() {
        kq1.a(this, "DownloadComplete")
        // Only success increments downloadCount, and the scan that follows lets the media store
        // index the saved file.
        service.appDelegate.appData.downloadCount++
        MediaScannerConnection.scanFile(service.applicationContext, arrayOf<String>(path), null, null)
        val intent = Intent(service, Share::class.java).apply {
            putExtra("media_path", path)
        }
        kq1.a(intent, "Services path = $path")
        // notificationId doubles as the request code, so each download keeps its own PendingIntent
        // carrying its own media_path.
        val pendingIntent = PendingIntent.getActivity(service, notificationId, intent, 268435456)
        val icon = BitmapFactory.decodeResource(service.resources, R.mipmap.ic_launcher_round)

        val builder = e_2(service, "story_channel_id").apply {
            b(message)
            a("Download successfully")
            a(icon)
            N.icon = R.mipmap.ic_launcher_round
            f = pendingIntent
            a(true)
        }

        val notification = builder.a()
        // Posting under notificationId replaces whatever notification already shows with that id.
        DownloadService.getNotificationManager(service).notify(notificationId, notification)
    }

    override fun a(error: h.b.d.a?) {
        // error may be null, in which case the safe call logs "DownloadError null".
        kq1.a(this, "DownloadError ${error?.localizedMessage}")
        val icon = BitmapFactory.decodeResource(service.resources, R.mipmap.ic_launcher_round)

        val builder = e_2(service.applicationContext, "story_channel_id").apply {
            b(message)
            a("Download failed")
            a(icon)
            N.icon = R.mipmap.ic_launcher_round
            a(true)
        }

        val notification = builder.a()
        DownloadService.getNotificationManager(service).notify(notificationId, notification)
    }
}
