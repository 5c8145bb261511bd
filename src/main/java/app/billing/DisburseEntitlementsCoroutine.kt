package app.billing

import kotlinx.coroutines.CoroutineScope

/**
 * Body of the coroutine launched by BillingManager.disburseConsumableEntitlements; it does no work.
 */
class DisburseEntitlementsCoroutine {
	/**
	 * The block is empty, so the launched coroutine completes at once.
	 */
	val block: suspend CoroutineScope.() -> Unit = {
	}
}
