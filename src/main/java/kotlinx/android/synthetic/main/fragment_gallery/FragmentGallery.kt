// Stand-in for the Kotlin Android Extensions properties of layout fragment_gallery (plugin not available).
package kotlinx.android.synthetic.main.fragment_gallery

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import zalvebex.instastory.storysaver.R

val Fragment.rcvGrid: RecyclerView get() = requireView().findViewById(R.id.rcvGrid)
val Fragment.toolBarTitle: TextView get() = requireView().findViewById(R.id.toolBarTitle)
