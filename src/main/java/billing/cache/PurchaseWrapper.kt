package billing.cache

import h.a.a.a.x

/**
 * Equality and hashCode follow data, so wrappers around equal values compare equal.
 */
class PurchaseWrapper(val data: x) {
    init {
        data.a()
        data.b()
    }

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is PurchaseWrapper -> data == other.data
            is x -> data == other
            else -> false
        }
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    var count = 0
}
