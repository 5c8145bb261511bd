package app.network

import app.model.Reel
import app.model.User
import h.b.f.f_2

class ArticleListener internal constructor(
    private val api: ApiService,
    private val callback: (Reel?) -> Unit,
    private val item: User
) : f_2 {

    /**
     * A null response fires no callback. A blank body gives null.
     */
    override fun a(response: String?) {
        if (response != null) {
            if (response.isBlank()) callback(null)
            else callback(api.parseArticle(response, item))
        }
    }
}
