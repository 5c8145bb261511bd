/*
 * Holds fixed tag lists; tags points to the empty fallback list.
 */
package app.network

class TagLists {
    companion object {
        val premiumTags: List<String> = listOf("premium")
        val fallbackTags: List<String> = emptyList()
        val tags: List<String> = fallbackTags
    }
}
