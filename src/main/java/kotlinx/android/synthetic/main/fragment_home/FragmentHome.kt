// Stand-in for the Kotlin Android Extensions properties of layout fragment_home (plugin not available).
package kotlinx.android.synthetic.main.fragment_home

import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import zalvebex.instastory.storysaver.R

/**
 * Only this getter uses view?., so it yields null when the fragment has no view; every other
 * getter here calls requireView() and throws IllegalStateException then.
 */
val Fragment.viewLoading: FrameLayout? get() = view?.findViewById(R.id.viewLoading)
/**
 * Each read repeats the findViewById lookup and caches nothing; an id missing from the view tree
 * fails at the non-null return type.
 */
val Fragment.processingBar: ProgressBar get() = requireView().findViewById(R.id.processingBar)
val Fragment.rvListUsers: RecyclerView get() = requireView().findViewById(R.id.rvListUsers)
val Fragment.btnLogin: Button get() = requireView().findViewById(R.id.btnLogin)
val Fragment.toolBarTitle: TextView get() = requireView().findViewById(R.id.toolBarTitle)
val Fragment.viewLogin: ConstraintLayout get() = requireView().findViewById(R.id.viewLogin)
