package billing.cache

import h.a.a.a.x

class PurchaseCodec {

    // Both purchase fields joined by '|'
    fun serialize(purchase: x): String {
        return purchase.a + "|" + purchase.b
    }

    /**
     * Example: "abc|42" gives x("abc", "42"); input without '|' makes result[1] throw.
     */
    fun deserialize(serialized: String): x {
        val result = serialized.split('|')
        return x(result[0], result[1])
    }
}
