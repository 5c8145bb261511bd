package app.billing

import e.a.r

/**
 * Body of the coroutine launched by BillingManager.disburseConsumableEntitlements; it does no work.
 */
class DisburseEntitlementsCoroutine {
	/**
	 * The block is empty, so the launched coroutine completes at once.
	 */
	val block: suspend r.() -> Unit = {
	}
}
