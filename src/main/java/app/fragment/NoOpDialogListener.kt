/*
 * A dialog click listener that does nothing, for buttons needing no action.
 */
package app.fragment

import android.content.DialogInterface

object NoOpDialogListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
