/*
 * Shows one Reel: the owner's avatar, names and image/video counts above a three-column grid of
 * its items. The host activity must implement OnMediaInteractionListener; onAttach checks this and
 * onDetach drops the reference. tray must be assigned before onActivityCreated runs loadData.
 */
package app.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import app.adapter.MediaGridAdapter
import app.model.Reel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import zalvebex.instastory.storysaver.R
import kotlinx.android.synthetic.main.fragment_media_list.*

class MediaListFragment : BaseFragment(), MediaGridAdapter.MediaClickListener {


    // lateinit, so loadData throws if this has not been set.
    lateinit var tray: Reel
    private lateinit var mediaAdapter: MediaGridAdapter
    var listener: OnMediaInteractionListener? = null


    override fun onDetach() {
        super.onDetach()

        listener = null
    }


    override fun loadData() {

        Glide.with(this)
            .load(tray.user.profileUrl)
            .apply(RequestOptions.centerCropTransform()).into(imvUserProfile)

        tvUserFullName.text = tray.user.fullName
        tvUserName.text = "@${tray.user.userName}"

        // The plural form is used only above one: 3 gives "3 images", 1 gives "1 image".
        val p = "${tray.imageCount} ${if (tray.imageCount > 1) "images" else "image"}"
        val v = "${tray.videoCount} ${if (tray.videoCount > 1) "videos" else "video"}"

        tvNumImage.text = p
        tvNumVideo.text = v


        // A null items list leaves rcvMedias without an adapter.
        tray.items?.let {
            mediaAdapter = MediaGridAdapter(it)
            mediaAdapter.setSelection(getAppData())

            mediaAdapter.clickListener = this


            rcvMedias.adapter = mediaAdapter
        }
    }


    override fun setupViews() {
        rcvMedias.layoutManager = GridLayoutManager(context, 3)
        rcvMedias.setHasFixedSize(true)
    }

    override fun setupListeners() {

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a RuntimeException when the host does not implement the interface, so listener is
        // non-null while the fragment is attached.
        if (context is OnMediaInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnMediaListInteraction")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_media_list, container, false)
    }



    // Implemented by the hosting context, which receives the clicked position and its ImageView.
    interface OnMediaInteractionListener {

        fun onMediaClicked(position: Int, view: ImageView)
    }
}
