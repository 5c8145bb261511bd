/*
 * Receives the tray response for ApiService.callTray: status "ok" goes to parseTray, whose list or
 * null reaches the callback; another status or a request error gives null, and a null response
 * calls nothing.
 */
package app.network

import app.model.Reel
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject

class TrayListener internal constructor(
    private val api: ApiService,
    private val callback: (List<Reel>?) -> Unit
) : JSONObjectRequestListener {

    override fun onResponse(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            if (jsonObject.getString("status") == "ok")
                callback(api.parseTray(jsonObject))
            else callback(null)
        }
    }

    override fun onError(error: ANError?) {
        callback(null)
    }
}
