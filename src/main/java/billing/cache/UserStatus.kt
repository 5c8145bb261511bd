package billing.cache

/**
 * Sealed, so every subclass is in this module and package; level starts at 1.
 */
sealed class UserStatus {
    var level = 1
}
