package app.model

/**
 * user and items must be assigned before reading; videoCount and imageCount start at zero.
 */
class Reel {
    lateinit var user: User
    lateinit var items:List<Media>
    var videoCount:Int = 0
    var imageCount:Int = 0
}
