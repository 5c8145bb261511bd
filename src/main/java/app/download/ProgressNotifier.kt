package app.download

import android.graphics.BitmapFactory
import g.i.e.e_2
import h.d.b.b.e.a.kq1
import zalvebex.instastory.storysaver.R
import zalvebex.instastory.storysaver.service.DownloadService

class ProgressNotifier(
    private val service: DownloadService,
    private val path: String,
    private val notificationId: Int
) : h.b.f.b {

    override fun a(bytesDownloaded: Long, totalBytes: Long) {
        kq1.a(service, "DownloadProgress : " + bytesDownloaded + " : " + totalBytes)

        val icon = BitmapFactory.decodeResource(service.resources, R.mipmap.ic_launcher_round)

        val builder = e_2(service.applicationContext, "story_channel_id").apply {
            b(path)
            a("Downloading...")
            a(icon)
            N.icon = R.mipmap.ic_launcher_round
            // Both counts are narrowed with toInt, which keeps only the low 32 bits, so values
            // above Int.MAX_VALUE wrap.
            r = totalBytes.toInt()
            s = bytesDownloaded.toInt()
            t = false
        }

        val notification = builder.a()
        // Reusing notificationId replaces the previous notification rather than adding one per
        // update.
        DownloadService.getNotificationManager(service).notify(notificationId, notification)
    }
}
