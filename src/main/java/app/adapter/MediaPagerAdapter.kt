/*
 * Gives a pager one MediaViewerFragment per Media item, created on demand from the item and its
 * position. The page count is the list size. FragmentStatePagerAdapter saves and restores fragment
 * state.
 */
package app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import app.fragment.MediaViewerFragment

import app.model.Media

class MediaPagerAdapter(
    fragmentManager: FragmentManager,
    medias: List<Media>
) : FragmentStatePagerAdapter(fragmentManager) {
    private val medias: List<Media>
    override fun getCount(): Int {
        return medias.size
    }

    override fun getItem(position: Int): Fragment {
        return MediaViewerFragment.newInstance(medias[position], position)
    }

    init {
        this.medias = medias
    }
}
