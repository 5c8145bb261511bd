/*
 * Wraps a BillingClient. start() builds it and connects, and a successful setup does two things:
 * it caches each in-app product from TagLists.premiumTags in the database, and it passes owned
 * purchases to the same PurchaseUpdateListener that handles new ones. Then it launches
 * DisburseEntitlementsCoroutine on the IO dispatcher. start() must run before purchase(), since
 * both use the lateinit billingClient.
 */
package app.billing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import app.network.TagLists
import billing.cache.AugmentedSkuDetails
import billing.cache.PremiumUser
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import zalvebex.instastory.storysaver.localdb.AppDatabase

/**
 * Connects to Play Billing, caches the offered products and keeps the premium entitlement in the
 * local database, where premiumUserLiveData reads it.
 */
class BillingManager private constructor(val context: Context) : BillingClientStateListener {
	/**
	 * Dereferenced with !! by skuDetailsLazy and by the product query callback, so either throws
	 * NullPointerException while it is still null.
	 */
	var database: AppDatabase? = null
	private val purchasesListener = PurchaseUpdateListener(this)
	/**
	 * Assigned only in start(); calling purchase() before that throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var billingClient: BillingClient

	@Suppress("UNCHECKED_CAST")
	val premiumUserLiveData: LiveData<PremiumUser> by lazy {
		LoadEntitlementsFunction(this)() as LiveData<PremiumUser>
	}

	val skuDetailsLazy: LiveData<List<AugmentedSkuDetails>> by lazy {
		// Reading premiumUserLiveData opens the database through LoadEntitlementsFunction.
		premiumUserLiveData
		database!!.getCacheDao().getInappSkuDetails()
	}

	companion object {
		@Volatile
		private var INSTANCE: BillingManager? = null

		fun getInstance(application: Application): BillingManager =
			INSTANCE ?: synchronized(this) {
				// The second null check inside the lock stops two threads that both passed the
				// first check from building two managers; @Volatile makes the stored instance
				// visible to them.
				INSTANCE ?: BillingManager(application).also { INSTANCE = it }
			}
	}

	fun start() {
		// Read only so the lazy initializer runs before the client connects.
		premiumUserLiveData
		billingClient = BillingClient.newBuilder(context)
			.setListener(purchasesListener)
			.enablePendingPurchases()
			.build()
		billingClient.startConnection(this)
	}

	override fun onBillingSetupFinished(billingResult: BillingResult) {
		if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
			Log.e("BillingManager", billingResult.debugMessage)
			return
		}
		val params = SkuDetailsParams.newBuilder()
			.setSkusList(TagLists.premiumTags)
			.setType(BillingClient.SkuType.INAPP)
			.build()
		// Nothing is cached on a non-OK result or a null list; each returned product is stored
		// with canPurchase true, e.g. sku premium becomes the row (true, premium, inapp, price,
		// ...).
		billingClient.querySkuDetailsAsync(params) { result, skuDetailsList ->
			if (result.responseCode == BillingClient.BillingResponseCode.OK) {
				skuDetailsList?.forEach {
					database!!.getCacheDao().insert(
						AugmentedSkuDetails(true, it.sku, it.type, it.price, it.title, it.description, it.originalJson)
					)
				}
			}
		}
		// Owned purchases are recorded the same way as new ones.
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchases ->
			purchasesListener.onPurchasesUpdated(result, purchases)
			disburseConsumableEntitlements()
		}
	}

	override fun onBillingServiceDisconnected() {
		Log.e("BillingManager", "billing service disconnected")
	}

	/**
	 * originalJson!! throws when the field is null, and SkuDetails parses that JSON; rows cached
	 * by onBillingSetupFinished carry the JSON the library returned.
	 */
	fun purchase(activity: Activity, skuDetails: AugmentedSkuDetails) {
		val params = BillingFlowParams.newBuilder()
			.setSkuDetails(SkuDetails(skuDetails.originalJson!!))
			.build()
		billingClient.launchBillingFlow(activity, params)
	}

	private fun disburseConsumableEntitlements() =
		CoroutineScope(Job() + Dispatchers.IO).launch(block = DisburseEntitlementsCoroutine().block)
}
