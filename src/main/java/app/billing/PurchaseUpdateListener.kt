package app.billing

import android.util.Log
import e.a.c0
import e.a.p0
import h.a.a.a.a0
import h.a.a.a.t
import h.a.a.a.z
import h.d.b.b.e.a.kq1

class PurchaseUpdateListener(
	private val billingManager: BillingManager,
) : a0 {
	override fun a(billingResult: t, purchases: List<z>?) {
		// Any non-zero result code is logged and nothing is stored.
		if (billingResult.a != 0) {
			Log.e("BillingManager", billingResult.b)
		} else if (!purchases.isNullOrEmpty()) {
			purchases.forEach {  purchase ->
				// Each entry is stored from its own coroutine.
				kq1.a(kq1.a(kq1.a(null as p0?, 1, null).a(c0.b)), null, null, {
					// The manager's database must already be open, or this throws.
					billingManager.database!!.cacheDao.insert(
						purchase
					)
				}, 3, null)
			}
		}
	}
}
