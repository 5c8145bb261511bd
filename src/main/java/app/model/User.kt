package app.model

class User(val id:String) {
    lateinit var userName:String
    lateinit var fullName: String
    lateinit var profileUrl: String
    var numericId:Long = 0

    /**
     * The key of the guest story page is the account's user name.
     */
    fun guestKey() = userName

    /**
     * Equality and hashCode use only id, so users differing in other fields still match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is User) return false
        return this.id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "User(id=$id)"
    }
}
