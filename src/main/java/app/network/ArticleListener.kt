/*
 * Receives a string response and passes it, with the requested User, to ApiService.parseArticle,
 * reporting the Reel or null through the callback; a blank body or a request error gives null, and
 * a null response calls nothing.
 */
package app.network

import app.model.Reel
import app.model.User
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

class ArticleListener internal constructor(
    private val api: ApiService,
    private val callback: (Reel?) -> Unit,
    private val item: User
) : StringRequestListener {

    override fun onResponse(response: String?) {
        if (response != null) {
            if (response.isBlank()) callback(null)
            else callback(api.parseArticle(response, item))
        }
    }

    override fun onError(error: ANError?) {
        callback(null)
    }
}
