/*
 * Holds process-wide state: one AppData shared by every screen, the database opened at start-up,
 * and the last media id sent. resetAppData wipes the session fields, the stored cookie and all
 * tables. sendMediaEvent records an id before broadcasting it within the process.
 */
package zalvebex.instastory.storysaver

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.model.AppData
import androidx.multidex.MultiDexApplication
import zalvebex.instastory.storysaver.localdb.AppDatabase

class AppDelegate : MultiDexApplication() {

	val appData = AppData()

	lateinit var db: AppDatabase
	/**
	 * Stays -1 until sendMediaEvent first runs; only this class can change it.
	 */
	var mediaId = -1
		private set

	/**
	 * Clears the session fields in memory and in preferences, sets "run_data" back to true, then
	 * calls db.clearAllTables().
	 */
	fun resetAppData() {
		appData.cookieValue = ""
		appData.csrfToken = ""
		appData.loggingEnabled = false

		getSharedPreferences("story_downloader_ref", Context.MODE_PRIVATE).edit().apply {
			putString("cok_data", null)
			putBoolean("run_data", true)
			apply()
		}
		db.clearAllTables()
	}

	override fun onCreate() {
		super.onCreate()
		db = AppDatabase.getInstance(this)

		val prefs = getSharedPreferences("story_downloader_ref", Context.MODE_PRIVATE)
		appData.enabled = prefs.getBoolean("story_downloader_premium", false)

	}

	fun sendMediaEvent(mediaId: Int)
	{
		this.mediaId = mediaId
		
		val intent = Intent("media_event")
		intent.putExtra("media_id", mediaId)
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
	}	
}
