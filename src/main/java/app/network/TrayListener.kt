package app.network

import app.model.Reel
import h.b.f.c
import org.json.JSONObject

class TrayListener internal constructor(
    private val api: ApiService,
    private val callback: (List<Reel>?) -> Unit
) : c {

    /**
     * A null response fires no callback. A non-ok status gives null.
     */
    override fun a(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            if (jsonObject.getString("status") == "ok")
                callback(api.parseTray(jsonObject))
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
