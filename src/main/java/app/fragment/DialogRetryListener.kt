package app.fragment

import android.content.DialogInterface

/**
 * Any dialog button passes the handler given at construction to ErrorRetrier.retry.
 */
class DialogRetryListener(private val retryHandler: ErrorRetrier) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        ErrorRetrier.retry(retryHandler)
    }
}
