/*
 * Handles the JSON response for one reel: status "ok" leads to parseReel with its item list
 * prepared; any other status or a request error sends null to the callback, and a null response
 * calls nothing.
 */
package app.network

import app.model.Reel
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject

class ItemListener internal constructor(
    private val api: ApiService,
    private val callback: (Reel?) -> Unit
) : JSONObjectRequestListener {

    override fun onResponse(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            if (jsonObject.getString("status") == "ok")
                callback(api.parseReel(jsonObject, true))
            else callback(null)
        }
    }

    override fun onError(error: ANError?) {
        callback(null)
    }
}
