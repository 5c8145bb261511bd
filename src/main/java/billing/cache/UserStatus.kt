package billing.cache

/**
 * Sealed, so every subclass is in this module and package; id starts at 1.
 */
sealed class UserStatus {
    @JvmField var id = 1
}
