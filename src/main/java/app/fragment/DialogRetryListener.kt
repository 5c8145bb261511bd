package app.fragment

import android.content.DialogInterface

/**
 * Any dialog button passes the handler given at construction to SettingFragment.retry.
 */
class DialogRetryListener(private val retryHandler: SettingFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        SettingFragment.retry(retryHandler)
    }
}
