/*
 * Checks billing with no store service present. BillingManager offers an empty product list and
 * logs an error, the setting tab keeps its upgrade label, and tapping upgrade starts nothing.
 * Premium turns on only when an OK purchase update reaches PurchaseUpdateListener, and the test
 * reads it back through appData.enabled, premiumUserLiveData and the tab's label. The database is
 * cleared at the start and end, because the billing singleton outlives the test's application.
 */
package zalvebex.instastory.storysaver

import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.billing.BillingManager
import app.billing.PurchaseUpdateListener
import app.fragment.SettingFragment
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import zalvebex.instastory.storysaver.activity.MainActivity

/** No store here, so the app stays unpaid until a purchase reaches the purchases listener. */
@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    /**
     * Builds MainActivity, switches to the setting tab and runs the looper so the tab's view
     * exists before it is returned.
     */
    private fun settingTab(): Pair<MainActivity, SettingFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_setting
        shadowOf(Looper.getMainLooper()).idle()
        return main to main.settingFragment as SettingFragment
    }

    private fun label(tab: SettingFragment) = tab.requireView().findViewById<TextView>(R.id.tvUpgrade).text.toString()

    /**
     * Builds a BillingResult that sets only the response code.
     */
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    @Test
    fun unpaidWithoutAStoreAndPremiumOnlyAfterAnAcceptedPurchase() {
        val app = pastOfficialCheck()
        app.db.clearAllTables()
        val (main, tab) = settingTab()
        val billing = BillingManager.getInstance(app)
        var offered: List<*>? = null
        // observeForever needs no lifecycle owner; the wait below ends on the first list it
        // delivers.
        billing.skuDetailsLazy.observeForever(Observer { offered = it })
        assertTrue(waitFor { offered != null })
        assertEquals(emptyList<Any>(), offered)
        // the billing client finds no store service: "Billing service unavailable on device."
        assertTrue(ShadowLog.getLogsForTag("BillingManager").any { it.type == Log.ERROR })
        assertEquals(app.getString(R.string.title_upgrade_pro), label(tab))
        // With no products offered, tapping upgrade must start no activity.
        tab.requireView().findViewById<View>(R.id.itemUpgrade).performClick()
        assertNull(shadowOf(main).nextStartedActivity)

        val listener = PurchaseUpdateListener(billing)
        val purchase = Purchase("""{"productId":"premium","purchaseToken":"t","purchaseState":1}""", "sig")
        // An ERROR result carrying the same purchase must change nothing. waitFor returns false
        // when neither flag turns on within 1000 ms.
        listener.onPurchasesUpdated(result(BillingResponseCode.ERROR), listOf(purchase))
        assertFalse(waitFor(1000) { app.appData.enabled || billing.premiumUserLiveData.value != null })

        // An OK result grants premium, and a newly built setting tab then shows the premium label.
        listener.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(purchase))
        assertTrue(waitFor { app.appData.enabled })
        assertEquals(app.getString(R.string.premium_user), label(settingTab().second))
        app.db.clearAllTables() // the billing singleton outlives this test's application
        // Waits until the cleared tables reach premiumUserLiveData as null, so later tests start
        // unpaid.
        assertTrue(waitFor { billing.premiumUserLiveData.value == null })
    }
}
