/*
 * Downloads one file per intent in the background and reports it through notifications.
 * startDownload packs the URL, target directory and file name into an intent. The IntentService
 * then runs onHandleIntent on its worker thread, which creates the directory and hands the
 * transfer to AndroidNetworking. A progress notifier and a completion notifier share one
 * notification id. onCreate runs before any intent is handled, so the notification manager and the
 * Android O channel exist by then.
 */
package zalvebex.instastory.storysaver.service

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import app.download.CompletionNotifier
import app.download.ProgressNotifier
import com.androidnetworking.AndroidNetworking
import zalvebex.instastory.storysaver.AppDelegate
import java.io.File

class DownloadService : IntentService("DownloadService") {
    lateinit var appDelegate: AppDelegate
    private lateinit var notificationManager: NotificationManager

    companion object {
        /**
         * Starts at 1 and goes up by one for each download, so each download gets its own
         * notification id; being in the companion, it keeps rising across service instances in the
         * same process.
         */
        private var requestCounter = 1

        fun startDownload(context: Context, url: String, fileDir: String, fileName: String) {
            val intent = Intent(context, DownloadService::class.java)
            // This action and these extra keys must match what onHandleIntent reads, or the intent
            // is skipped or the !! reads throw.
            intent.action = "com.storysaver.action.download"
            intent.putExtra("service_url", url)
            intent.putExtra("service_name", fileName)
            intent.putExtra("service_path", fileDir)
            context.startService(intent)
        }

        fun getNotificationManager(service: DownloadService): NotificationManager {
            return service.notificationManager
        }
    }

    override fun onCreate() {
        super.onCreate()
        appDelegate = application as AppDelegate
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26; the channel is high importance but has
        // lights and vibration turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel: NotificationChannel = NotificationChannel(
                    "story_channel_id", "Story Saver",
                    NotificationManager.IMPORTANCE_HIGH
            )
            channel.enableLights(false)
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * A null intent or any other action does nothing; for the download action, a missing extra
     * throws at its !!.
     */
    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            "com.storysaver.action.download" -> {
                val str = intent.getStringExtra("service_url")!!
                val geiPath = intent.getStringExtra("service_path")!!
                val fileName = intent.getStringExtra("service_name")!!

                val dir = File(geiPath)
                if (!dir.exists()) {
                    dir.mkdirs()
                }

                // Post-increment: the first download uses id 1 and leaves the counter at 2.
                val notificationId = requestCounter++
                val finalPath = "$geiPath/$fileName"

                // The request is tagged with the file name, so AndroidNetworking can find it later
                // by that tag.
                val request = AndroidNetworking.download(str, geiPath, fileName)
                        .setTag(fileName)
                        .build()
                request.setDownloadProgressListener(
                        ProgressNotifier(
                                this,
                                fileName,
                                notificationId
                        )
                )
                // The completion notifier gets the full path and the same id the progress notifier
                // uses.
                request.startDownload(
                        CompletionNotifier(
                                this,
                                finalPath,
                                notificationId,
                                fileName
                        )
                )
            }
        }
    }

}
