package billing.cache

import com.android.billingclient.api.Purchase

class PurchaseCodec {

    // Both purchase fields joined by '|'
    fun serialize(purchase: Purchase): String {
        return purchase.originalJson + "|" + purchase.signature
    }

    /**
     * Example: "abc|42" gives Purchase("abc", "42"); input without '|' makes result[1] throw.
     */
    fun deserialize(serialized: String): Purchase {
        val result = serialized.split('|')
        return Purchase(result[0], result[1])
    }
}
