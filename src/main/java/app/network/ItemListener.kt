package app.network

import app.model.Reel
import h.b.f.c
import org.json.JSONObject

class ItemListener internal constructor(
    private val api: ApiService,
    private val callback: (Reel?) -> Unit
) : c {

    /**
     * A null response fires no callback. An ok status parses the full item list.
     */
    override fun a(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            if (jsonObject.getString("status") == "ok")
                callback(api.parseReel(jsonObject, true))
            else callback(null)
        }
    }

    /**
     * Every request error reaches the caller as null.
     */
    override fun a(error: h.b.d.a?) {
        callback(null)
    }
}
