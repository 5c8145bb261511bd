package billing.cache

/**
 * Holds the entitlement flag; level comes from UserStatus with its default 1.
 */
data class PremiumUser(
    val entitled: Boolean
) : UserStatus()
