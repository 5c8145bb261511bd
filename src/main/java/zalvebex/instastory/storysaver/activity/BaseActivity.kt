package zalvebex.instastory.storysaver.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.model.AppData
import zalvebex.instastory.storysaver.AppDelegate

/**
 * Base activity that attaches the shared app data and then
 * runs the view, data and listener init hooks.
 */
open class BaseActivity : AppCompatActivity() {

	lateinit var appData: AppData

	/**
	 * Called when the activity is first created.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		// The order matters: appData is attached before the init hooks run, so subclasses can read
		// it in initViews, initData and initListeners.
		super.onCreate(savedInstanceState)
		attachAppData()
		initViews()
		initData()
		initListeners()
	}

	/**
	 * Connect the 'appData' variable to the [app delegate][AppDelegate].
	 */
	open fun attachAppData() {
		// Throws ClassCastException if the application is not an AppDelegate.
		appData = (application as AppDelegate).appData
	}

	open fun initViews() {}
	open fun initData() {}
	open fun initListeners() {}

}
