/*
 * Shows a list of Media full screen in a ViewPager, opening at a chosen index. newInstance sets
 * the items and the start index before the fragment is attached. onCreateView builds a
 * MediaPagerAdapter on childFragmentManager, so the page fragments belong to this fragment. The
 * start index at attach, and each page selected after that, go to AppDelegate.sendMediaEvent.
 * onResume hides the system bars, and onStop puts back a stable fullscreen layout with the bars
 * visible.
 */
package app.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.adapter.MediaPagerAdapter
import app.model.Media
import zalvebex.instastory.storysaver.AppDelegate
import zalvebex.instastory.storysaver.R

class MediaPagerFragment : Fragment(), View.OnClickListener, ViewPager.OnPageChangeListener {
    companion object MediaPagerFactory {
        /**
         * mediaItems may be null, and then onCreateView attaches no adapter and the pager stays
         * empty. For example, newInstance(three items, 2) opens on the third item.
         */
        fun newInstance(mediaItems: List<Media>?, startMediaIndex: Int): MediaPagerFragment {
            val fragment = MediaPagerFragment()
            fragment.mediaItems = mediaItems
            fragment.startMediaIndex = startMediaIndex
            return fragment
        }
    }

    var mediaItems : List<Media>? = null
    /**
     * Stays -1 until newInstance sets it. onAttach also reports this value.
     */
    var startMediaIndex = -1
    lateinit var btnPlay: ImageButton
    lateinit var btnPrevious: ImageButton
    lateinit var btnNext: ImageButton
    lateinit var viewPager: ViewPager
    lateinit var adapter: MediaPagerAdapter

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnPlay -> {
            }
            R.id.btnPrevious -> {

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            val sdkInt = Build.VERSION.SDK_INT
            // The flags are joined with bitwise or into one mask. IMMERSIVE_STICKY lets the bars
            // show for a moment after a swipe and then hide again.
            it.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    override fun onStop() {
        super.onStop()
        // Assigning the mask replaces it, which clears the hide flags, so the bars come back while
        // the layout stays stable and fullscreen.
        activity?.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_media_view_pager, container, false)
        viewPager = view.findViewById(R.id.viewPager)
        btnPlay = view.findViewById(R.id.btnPlay)
        btnPrevious = view.findViewById(R.id.btnPrevious)
        btnNext = view.findViewById(R.id.btnNext)
        btnPlay.setOnClickListener(this)
        btnPrevious.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        viewPager.addOnPageChangeListener(this)
        // The null check guards the !! on the next line.
        if (mediaItems != null) {
            adapter = MediaPagerAdapter(childFragmentManager, mediaItems!!)
            viewPager.adapter = adapter
            // Passing false jumps to the page without animation. ViewPager clamps the index to the
            // item range, so the default of -1 opens the first page.
            viewPager.setCurrentItem(startMediaIndex, false)
        }
        return view
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Logs the position with the count of child fragments, then passes the newly selected position
     * to AppDelegate.sendMediaEvent.
     */
    override fun onPageSelected(position: Int) {
        Log.d("abc", "onPageSelected $position ${childFragmentManager.fragments.size}")
        (activity?.application as AppDelegate).sendMediaEvent(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Reports the start index as soon as the fragment is attached, before any page is selected.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity?.application as AppDelegate).sendMediaEvent(startMediaIndex)
    }
}
