/*
 * Supplies a shared dialog click handler that does nothing, so the pressed button only closes the
 * dialog.
 */
package zalvebex.instastory.storysaver.activity

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {

    }

}
