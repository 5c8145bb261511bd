package billing.cache

/**
 * Holds the entitlement flag; id comes from UserStatus with its default 1.
 */
data class PremiumUser(
    @JvmField val entitled: Boolean
) : UserStatus()
