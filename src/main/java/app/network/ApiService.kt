/*
 * Wraps one shared HTTP client and turns the service's JSON and HTML responses into User, Reel and
 * Media models. The client is set up when the class is built, and that must happen before any
 * request, because construction also initializes the networking library with it. Request methods
 * build GET requests from URLs held in AppData and pass results to Kotlin callbacks, either inline
 * or through TrayListener, which calls back into parseTray. Parsing runs top-down: parseTray and
 * parseReel call parseUser and parseMedia. Most parse failures are logged and become null rather
 * than being thrown.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import app.model.AppData
import app.model.Image
import app.model.Media
import app.model.MediaUrl
import app.model.Reel
import app.model.User
import android.util.Log
import java.io.File
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import okhttp3.Cache
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds appData for URLs and flags; the context is used only during init, for the cache directory
 * and library setup.
 */
class ApiService(context: Context, val appData: AppData) {

    /**
     * Built from appData in init; only its createClient result is used here.
     */
    private val httpFactory: HttpClientFactory

    companion object ConnectivityChecker {
        /**
         * Returns true only when an active network exists and reports itself connected; no active
         * network gives false.
         */
        fun isNetworkConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }
    }

    init {
        // Construction fails with a RuntimeException unless appData.verbose is true, so otherwise
        // no client is built and the library is never initialized.
        if (!appData.verbose) throw RuntimeException("Fuck off!")
        httpFactory = HttpClientFactory(appData)
        var httpClient = httpFactory.createClient()
        // Give the client a 10 MB disk cache when it has none
        if (httpClient.cache == null) {
            val builder = httpClient.newBuilder()
            // The cache lives in a cache_an folder under the app's cache directory.
            val cache = File(context.applicationContext.cacheDir, "cache_an")
            builder.cache(Cache(cache, 10485760))
            // newBuilder carries over the client's other settings, so only the cache is added.
            httpClient = builder.build()
        }
        // The networking library sends every request through this shared client.
        AndroidNetworking.initialize(context.applicationContext, httpClient)
    }

    fun searchUsers(query: String, callback: (List<User>?) -> Unit) {
        // A blank query calls back with null at once, without sending any request.
        if (query.isBlank()) return callback(null)
        // The query fills the placeholder in appData.urlSearchGuest exactly as given.
        val request = ANRequest.GetRequestBuilder<JSONObject>(String.format(appData.urlSearchGuest, query))
        // fetchUser uses the same tag, so cancelling that tag in the networking library stops
        // either request.
        request.setTag("searching")
        request.setPriority(Priority.IMMEDIATE)
        ANRequest<JSONObject>(request).getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(jsonObject: JSONObject?) {
                // When the parsed response is null, the callback is not called at all.
                if (jsonObject != null) {
                    val users = jsonObject.optJSONArray("users")
                    // Needs status "ok" and a users array; getString throws if status is absent.
                    if (jsonObject.getString("status") == "ok" && users != null)
                        callback(parseUserList(users))
                    else callback(null)
                }
            }

            override fun onError(error: ANError?) {
                callback(null)
            }
        })
    }

    fun fetchUser(userId: String, callback: (User?) -> Unit) {
        // Same contract as searchUsers: a blank id gives null immediately, and a response needs
        // status "ok" plus a user object.
        if (userId.isBlank()) return callback(null)
        val request = ANRequest.GetRequestBuilder<JSONObject>(String.format(appData.urlUserInfo, userId))
        request.setTag("searching")
        request.setPriority(Priority.IMMEDIATE)
        ANRequest<JSONObject>(request).getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(jsonObject: JSONObject?) {
                if (jsonObject != null) {
                    val user = jsonObject.optJSONObject("user")
                    if (jsonObject.getString("status") == "ok" && user != null)
                        callback(parseUser(user))
                    else callback(null)
                }
            }

            override fun onError(error: ANError?) {
                callback(null)
            }
        })
    }

    fun callTray(callback: (List<Reel>?) -> Unit) {
        // The tray URL is apiHost and endpoint joined with nothing between them.
        val request = ANRequest.GetRequestBuilder<JSONObject>(appData.apiHost + appData.endpoint)
        request.setPriority(Priority.IMMEDIATE)
        // TrayListener checks the status and then calls parseTray on this instance.
        ANRequest<JSONObject>(request).getAsJSONObject(TrayListener(this, callback))
    }

    /**
     * Returns the tray's reels without their item lists; null when status isn't "ok", the tray is
     * empty, or a JSONException is thrown. Entries parseReel rejects are dropped, so three entries
     * where one lacks an id give a two-reel list.
     */
    fun parseTray(response: JSONObject): List<Reel>? {
        try {
            val reels: MutableList<Reel> = mutableListOf()
            if (response.getString("status") == "ok") {
                val tray: JSONArray = response.getJSONArray("tray")
                if (tray.length() > 0) {
                    for (i in 0 until tray.length()) {
                        val object1: JSONObject = tray.getJSONObject(i)
                        // With prepareList false, only the user is read for each reel.
                        parseReel(object1, false)?.let { reels.add(it) }
                    }
                    return reels
                }
            }
        } catch (e: JSONException) {
            Log.e(javaClass.simpleName, e.localizedMessage)
        }
        return null
    }

    /**
     * Videos count toward videoCount and images toward imageCount, the same split parseReel uses.
     */
    fun parseArticle(response: String, item: User): Reel? {
        // Walks every <article> block and takes the first video or image source in it
        var indexOfStart: Int = response.indexOf("<article", 0, false)
        // Both searches ignore case; substring excludes the end index, so the closing tag stays
        // out of articleText.
        var indexOfEnd: Int = response.indexOf("</article>", 0, false)
        val reel = Reel()
        val items = mutableListOf<Media>()
        // The loop stops once indexOf finds no further "<article" and returns -1.
        while (indexOfStart > 0) {
            val articleText = response.substring(indexOfStart, indexOfEnd)
            var srcTag = "<video src=\""
            // Searching from 8 skips the eight characters of the "<article" opener itself.
            var srcIndex = articleText.indexOf("<video src=\"", 8, false)
            val mediaType: Int
            if (srcIndex == -1) {
                // Without a video tag, the first src=" attribute of any element is taken as an
                // image, type 1; a video gets type 2.
                mediaType = 1
                srcTag = "src=\""
                srcIndex = articleText.indexOf("src=\"", 8, false)
            } else {
                mediaType = 2
            }
            var media: Media? = null
            if (srcIndex > 0) {
                // The URL runs from just after the tag up to the next double quote; for example, a
                // 12-character video tag found at 20 starts the URL at 32.
                val urlEnd = articleText.indexOf("\"", srcTag.length + srcIndex, false)
                val url = articleText.substring(srcTag.length + srcIndex, urlEnd)
                Log.d(javaClass.simpleName, url)
                // Article media get an empty id and timestamp 0; a video URL goes into thumbnails
                // and an image URL into imageVersions.
                media = Media("", mediaType, 0)
                if (mediaType > 1) {
                    media.thumbnails = listOf(MediaUrl(0, 0, url))
                } else {
                    media.imageVersions = listOf(Image(0, 0, url))
                }
            }
            if (media != null) {
                if (media.type > 1) {
                    reel.videoCount = reel.videoCount + 1
                } else {
                    reel.imageCount = reel.imageCount + 1
                }
                items.add(media)
            }
            // Adding 10, the length of "</article>", moves the search past the closing tag before
            // the next pair is looked up.
            indexOfEnd += 10
            indexOfStart = response.indexOf("<article", indexOfEnd, false)
            indexOfEnd = response.indexOf("</article>", indexOfEnd, false)
        }
        // The reel is always returned, with an empty items list and zero counts when no article
        // holds a source.
        reel.user = item
        reel.items = items
        return reel
    }

    /**
     * Returns null when id, latest_reel_media, user or, with prepareList, items is missing, or
     * when latest_reel_media isn't numeric; the first two values are discarded and serve only as
     * these checks.
     */
    fun parseReel(response: JSONObject, prepareList: Boolean): Reel? {
        try {
            val reel = Reel()
            response.getString("id")
            response.getString("latest_reel_media").toLong()
            val user = response.getJSONObject("user")
            // If parseUser rejects the user object, reel.user stays unset but the reel is still
            // returned.
            parseUser(user)?.let { reel.user = it }
            if (prepareList) {
                val items = response.getJSONArray("items")
                Log.d(javaClass.simpleName, "Ahihi ${items.length()}")
                val mediaList = mutableListOf<Media>()
                for (i in 0 until items.length()) {
                    val object1: JSONObject = items.getJSONObject(i)
                    // Media that parseMedia rejects are skipped and counted in neither total.
                    val media: Media? = parseMedia(object1)
                    if (media != null) {
                        mediaList.add(media)
                        // Type 1 counts toward imageCount; every other type counts toward videoCount.
                        if (media.type == 1) {
                            reel.imageCount = reel.imageCount + 1
                        } else {
                            reel.videoCount = reel.videoCount + 1
                        }
                    }
                }
                reel.items = mediaList
            }
            return reel
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, e.localizedMessage)
            return null
        }
    }

    /**
     * Returns null when pk, media_type, taken_at or image_versions2.candidates is missing.
     */
    fun parseMedia(response: JSONObject): Media? {
        try {
            val id = response.getString("pk")
            val type = response.getInt("media_type")
            val timestamp = response.getLong("taken_at")
            val item =
                Media(id, type, timestamp)
            val imageVersions = mutableListOf<Image>()
            val candidates = response.getJSONObject("image_versions2").getJSONArray("candidates")
            for (i in 0 until candidates.length()) {
                val candidate = candidates.getJSONObject(i)
                var image: Image? = null
                try {
                    // A bad candidate is logged and skipped, so the rest still fill imageVersions.
                    image = Image(
                        candidate.getInt("width"),
                        candidate.getInt("height"),
                        candidate.getString("url")
                    )
                } catch (e: Exception) {
                    Log.e(javaClass.simpleName, e.localizedMessage)
                }
                if (image != null) imageVersions.add(image)
            }
            item.imageVersions = imageVersions
            val hasVideoVersions = response.has("video_versions")
            // Video versions are read only for non-image types that have a video_versions key;
            // otherwise thumbnails keeps whatever Media set.
            if (type != 1 && hasVideoVersions) {
                val videoVersions = response.getJSONArray("video_versions")
                val thumbnails = mutableListOf<MediaUrl>()
                for (i in 0 until videoVersions.length()) {
                    val media = videoVersions.getJSONObject(i)
                    var mediaUrl: MediaUrl? = null
                    try {
                        mediaUrl = MediaUrl(
                            media.getInt("width"),
                            media.getInt("height"),
                            media.getString("url")
                        )
                    } catch (e: Exception) {
                        Log.e(javaClass.simpleName, e.localizedMessage)
                    }
                    if (mediaUrl != null) {
                        // Read for each valid video version without keeping the values; if
                        // has_audio or video_duration is absent, the outer catch turns the whole
                        // media into null.
                        response.getBoolean("has_audio")
                        response.getInt("video_duration")
                        thumbnails.add(mediaUrl)
                    }
                }
                item.thumbnails = thumbnails
            }
            return item
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, e.localizedMessage)
            return null
        }
    }

    /**
     * Needs pk, username, full_name and profile_pic_url; any missing field is logged and yields
     * null.
     */
    fun parseUser(response: JSONObject) =
        try {
            val item = User(response.getString("pk"))
            item.userName = response.getString("username")
            item.fullName = response.getString("full_name")
            item.profileUrl = response.getString("profile_pic_url")
            item
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, e.localizedMessage)
            null
        }

    fun parseUserList(response: JSONArray): List<User> {
        val users = mutableListOf<User>()
        for (i in 0 until response.length()) {
            val temp = response.getJSONObject(i)
            var user: User? = null
            // Entries with pk are users themselves; others must wrap one under "user", and
            // getJSONObject throws out of this method if that key is absent.
            if (temp.has("pk")) {
                user = parseUser(temp)
            } else {
                user = parseUser(temp.getJSONObject("user"))
            }
            // Rejected users are dropped, so the list may be shorter than the array.
            if (user != null) users.add(user)
        }
        return users
    }
}
