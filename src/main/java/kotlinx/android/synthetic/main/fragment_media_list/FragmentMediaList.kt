// Stand-in for the Kotlin Android Extensions properties of layout fragment_media_list (plugin not available).
package kotlinx.android.synthetic.main.fragment_media_list

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import zalvebex.instastory.storysaver.R

/**
 * Every getter here calls requireView(), so reading one while the fragment has no view throws
 * IllegalStateException; each read repeats the lookup.
 */
val Fragment.imvUserProfile: ImageView get() = requireView().findViewById(R.id.imvUserProfile)
/**
 * A missing id makes findViewById return null, which fails against these non-null property types.
 */
val Fragment.tvUserFullName: TextView get() = requireView().findViewById(R.id.tvUserFullName)
val Fragment.tvUserName: TextView get() = requireView().findViewById(R.id.tvUserName)
val Fragment.tvNumImage: TextView get() = requireView().findViewById(R.id.tvNumImage)
val Fragment.tvNumVideo: TextView get() = requireView().findViewById(R.id.tvNumVideo)
val Fragment.rcvMedias: RecyclerView get() = requireView().findViewById(R.id.rcvMedias)
