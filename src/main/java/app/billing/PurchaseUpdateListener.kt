package app.billing

import android.util.Log
import billing.cache.PremiumUser
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PurchaseUpdateListener(
	private val billingManager: BillingManager,
) : PurchasesUpdatedListener {
	override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
		// Any non-zero result code is logged and nothing is stored.
		if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
			Log.e("BillingManager", billingResult.debugMessage)
		} else if (!purchases.isNullOrEmpty()) {
			purchases.forEach {  purchase ->
				// Each entry is stored from its own coroutine.
				CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
					// The manager's database must already be open, or this throws. A purchase is
					// stored as the entitled premium user.
					billingManager.database!!.getEntryDao().insert(
						PremiumUser(true)
					)
				}
			}
		}
	}
}
