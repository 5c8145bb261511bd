/*
 * Wraps a Purchase so that equality and hash code follow the wrapped purchase; equals also accepts
 * a bare Purchase. count starts at zero.
 */
package billing.cache

import com.android.billingclient.api.Purchase

class PurchaseWrapper(val data: Purchase) {
    init {
        data.originalJson
        data.signature
    }

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is PurchaseWrapper -> data == other.data
            is Purchase -> data == other
            else -> false
        }
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    var count = 0
}
