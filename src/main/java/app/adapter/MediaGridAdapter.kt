/*
 * Binds a list of Media to grid cells, picks one thumbnail URL per item and loads it with Glide
 * using a center crop. Items whose type is above 1 get a video badge and take their URL from
 * thumbnails or imageVersions. Other items use the first image version. Each bind attaches a new
 * MediaClickHandler that carries the adapter, position and holder.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

import zalvebex.instastory.storysaver.R

import app.model.AppData
import app.model.Media

class MediaGridAdapter(private val medias: List<Media?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * MediaClickHandler reads this at click time. While it is null, taps do nothing.
     */
    var clickListener: MediaClickListener? = null

    interface MediaClickListener

    class GridViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var imageView: ImageView = rootView.findViewById(R.id.imvMedia)
        var videoIconView: ImageView = rootView.findViewById(R.id.imvVideoIcon)
    }

    override fun getItemCount() = medias.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val gridViewHolder: GridViewHolder = holder as GridViewHolder
        val media = medias[position]
        // For type > 1, the URL is the first thumbnail if there is one. Otherwise it is
        // imageVersions[8] when there are at least 9 versions, or else the last version (with 3
        // versions, index 2). An empty imageVersions throws NoSuchElementException. Every item
        // must be non-null because of the !! here.
        val mediaThumbUrl: String =
            if (media!!.type > 1) {
                val thumbnails = media.thumbnails
                val url = if (thumbnails != null && !thumbnails!!.isEmpty()) {
                    thumbnails!![0].url
                } else if (media.imageVersions.size > 8) {
                    media.imageVersions[8].url
                } else {
                    val list = media.imageVersions
                    if (list!!.isEmpty()) {
                        throw NoSuchElementException("List is empty.")
                    }
                    list!![list.lastIndex].url
                }
                gridViewHolder.videoIconView.visibility = View.VISIBLE
                url
            } else {
                // Other types use the first image version, or an empty string when the list is
                // empty.
                val url = if (media.imageVersions.isNotEmpty()) {
                    media.imageVersions[0].url
                } else {
                    ""
                }

                gridViewHolder.videoIconView.visibility = View.GONE
                url
            }
        Glide.with(gridViewHolder.rootView)
            .load(mediaThumbUrl).apply(
            RequestOptions()
                .transform(
                    CenterCrop()
                )
        )
            .into(gridViewHolder.imageView)
        // A new handler is made on each bind, so a click reports the position and holder from this
        // bind.
        gridViewHolder.rootView.setOnClickListener(
            MediaClickHandler(
                this,
                position,
                gridViewHolder
            )
        )
    }

    fun setSelection(appData: AppData) {}
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_media, parent, false)
        return GridViewHolder(view)
    }
}
