package app.billing

import billing.cache.PremiumUserDaoImpl
import zalvebex.instastory.storysaver.localdb.AppDatabase

class LoadEntitlementsFunction(private val manager: BillingManager) :
	() -> (Any) {
	/**
	 * Opens the local database if needed and returns the cached premium user entry.
	 */
	override fun invoke(): (Any) {
		// Opened at most once and kept on the manager for later calls.
		if (manager.database == null) {
			manager.database = AppDatabase.getInstance(manager.context)
		}
		// The DAO must be a PremiumUserDaoImpl or this cast throws.
		return (manager.database!!.getEntryDao() as PremiumUserDaoImpl).getPremiumUser()
	}
}
