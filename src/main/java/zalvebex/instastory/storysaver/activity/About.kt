/*
 * Shows the about screen by inflating its layout, with no state or other logic.
 */
package zalvebex.instastory.storysaver.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import zalvebex.instastory.storysaver.R

class About : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_about)

	}
}
