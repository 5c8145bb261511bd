/*
 * Immutable product record: purchasable flag, sku id, optional store text fields.
 */
package billing.cache

data class AugmentedSkuDetails(
    val canPurchase: Boolean, @JvmField val sku: String, val type: String?,
    val price: String?, val title: String?, val description: String?, @JvmField val originalJson: String?
)
