package app.model

/**
 * user and items must be assigned before reading; total and page start at zero.
 */
class Reel {
    lateinit var user: User
    lateinit var items:List<Media>
    var total:Int = 0
    var page:Int = 0
}
