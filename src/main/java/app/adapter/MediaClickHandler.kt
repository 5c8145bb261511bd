/*
 * Handles a tap on one MediaGridAdapter cell. If the adapter's clickListener is set, it is cast to
 * MediaListFragment, and that fragment's listener receives the position and thumbnail view.
 */
package app.adapter

import android.view.View

import app.fragment.MediaListFragment

class MediaClickHandler(
    private val adapter: MediaGridAdapter,
    private val position: Int,
    private val holder: MediaGridAdapter.GridViewHolder
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        adapter.clickListener?.let { mediaClickListener ->
            val thumbnailView = holder.imageView
            (mediaClickListener as MediaListFragment).listener?.onMediaClicked(
                position,
                thumbnailView
            )
        }
    }
}
