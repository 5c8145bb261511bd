/*
 * Exercises the AppDatabase singleton under Robolectric. Product and entitlement LiveData follow
 * inserts and replacements. resetAppData clears login state and all tables, and the database stays
 * writable and readable by MainActivity's search fragment. waitFor pumps the main looper until a
 * condition holds, because the observed values arrive asynchronously.
 */
package zalvebex.instastory.storysaver

import android.os.Looper
import app.model.User
import billing.cache.AugmentedSkuDetails
import billing.cache.PremiumUser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import zalvebex.instastory.storysaver.activity.MainActivity
import zalvebex.instastory.storysaver.localdb.AppDatabase

/** Runs the main looper until [cond] holds (LiveData computes on Room's executor) or [ms] pass. */
fun waitFor(ms: Long = 5000, cond: () -> Boolean): Boolean {
    // The deadline is in nanoseconds: the default 5000 ms becomes 5,000,000,000 ns.
    val end = System.nanoTime() + ms * 1_000_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return true
        // The condition is checked before the deadline, so false comes back only after a failed
        // check made past it.
        if (System.nanoTime() > end) return false
        Thread.sleep(20)
    }
}

/**
 * profileUrl is set to an empty string because the User insert binds every text field as non-null.
 */
fun user(id: String) = User(id).apply { userName = "u$id"; fullName = "U $id"; profileUrl = "" }

@RunWith(RobolectricTestRunner::class)
class LocalDatabaseTest {
    @Test
    fun skuCacheAndEntitlementRoundTripAndTheirLiveDataFollowInserts() {
        val db = AppDatabase.getInstance(pastOfficialCheck()).apply { clearAllTables() }
        val cache = db.getCacheDao()
        val inapp = cache.inappSkuDetails
        val subs = cache.subsSkuDetails
        val premium = db.getEntryDao().premiumUser
        // Room's LiveData queries only while it has an active observer, so each one gets an empty
        // observer that stays registered.
        listOf(inapp, subs, premium).forEach { it.observeForever {} }
        assertTrue(waitFor { inapp.value == emptyList<AugmentedSkuDetails>() && subs.value != null })
        assertNull(premium.value)

        val pro = AugmentedSkuDetails(true, "premium", "inapp", "$1", "Pro", "All", "{}")
        val monthly = AugmentedSkuDetails(false, "monthly", "subs", null, null, null, null)
        cache.insert(pro)
        cache.insert(monthly)
        db.getEntryDao().insert(PremiumUser(true))
        assertTrue(waitFor { inapp.value == listOf(pro) && subs.value == listOf(monthly) && premium.value?.entitled == true })
        assertEquals(1, premium.value!!.id)
        assertEquals(monthly, cache.getSkuDetails("monthly"))
        assertNull(cache.getSkuDetails("gold"))

        // the same sku and the same entitlement row are replaced, not added
        cache.insert(pro.copy(canPurchase = false))
        // Writing false over the same row must flip the observed value rather than add a second
        // entitlement.
        db.getEntryDao().insert(PremiumUser(false))
        assertTrue(waitFor { inapp.value == listOf(pro.copy(canPurchase = false)) && premium.value?.entitled == false })
        db.clearAllTables() // the database singleton outlives this test's application
    }

    @Test
    fun logoutClearsTheSessionAndTheTablesAndTheDatabaseStillOpens() {
        val app = pastOfficialCheck(signedIn = true)
        app.db.getItemDao().insert(user("7"))
        app.db.getCacheDao().insert(AugmentedSkuDetails(true, "premium", "inapp", null, null, null, null))
        app.db.getEntryDao().insert(PremiumUser(true))

        app.resetAppData()
        assertFalse(app.appData.loggingEnabled)
        assertEquals("", app.appData.cookieValue)
        assertTrue(app.db.getItemDao().all.isEmpty())
        assertNull(app.db.getCacheDao().getSkuDetails("premium"))
        val premium = app.db.getEntryDao().premiumUser.apply { observeForever {} }
        // No entitlement row may appear within one second after the reset.
        assertFalse(waitFor(1000) { premium.value != null })

        app.db.getItemDao().insert(user("8"))
        // The recent list must hold only the user added after the reset, which shows user 7 was
        // removed and the table still accepts writes.
        val search = Robolectric.buildActivity(MainActivity::class.java).setup().get().searchFragment
        assertEquals(listOf("8"), (search as app.fragment.SearchFragment).listRecent.map { it.id })
        app.db.clearAllTables()
    }
}
