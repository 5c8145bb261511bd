package app.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import h.c.a.c
import h.d.b.b.a.n.j_2
import h.d.b.b.e.a.d2
import h.d.b.b.e.a.kq1

import app.fragment.GalleryFragment
import zalvebex.instastory.storysaver.R
import zalvebex.instastory.storysaver.activity.Share

/**
 * Binds one list that mixes media path strings and native ad objects into a single RecyclerView.
 */
class ContentAdapter(context: Context, private val items: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: ItemClickListener? = null

    interface ItemClickListener

    class MediaViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val contentImage: ImageView = rootView.findViewById(R.id.imv_content)
        val videoIcon: ImageView = rootView.findViewById(R.id.video_icon)

    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // Any view type other than 1 gets the ad layout, so this check must stay in step with
        // getItemViewType.
        if (viewType == 1) {
            val view = inflater.inflate(R.layout.item_gallery, viewGroup, false)
            return MediaViewHolder(view)
        }
        val view = inflater.inflate(R.layout.item_native_ad, viewGroup, false)
        return NativeAdViewHolder(view)
    }

    /**
     * j_2 items are bound as native ads (type 2). Every other item is bound as a media path String
     * (type 1).
     */
    override fun getItemViewType(position: Int) = if (items[position] is j_2) 2 else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        kq1.a(this, "onBindViewHolder: $position | $viewType")
        if (viewType == 1) {
            val mediaViewHolder = holder as MediaViewHolder

            val mediaPath = items[position] as String
            // A path containing ".mp4" anywhere is treated as video. The icon is set to GONE
            // otherwise so a recycled holder never keeps a stale icon.
            if (mediaPath.contains(".mp4")) {
                mediaViewHolder.videoIcon.visibility = View.VISIBLE
            } else {
                mediaViewHolder.videoIcon.visibility = View.GONE
            }
            c.a(mediaViewHolder.contentImage).a(mediaPath).a(mediaViewHolder.contentImage)

            // position is captured at bind time, and the path is read from the fragment's
            // mediaPaths rather than items. Both lists must therefore line up by index.
            mediaViewHolder.rootView.setOnClickListener {
                // clickListener must be a GalleryFragment, or the click throws ClassCastException.
                clickListener?.let { it as GalleryFragment

                    val intent = Intent(zalvebex.instastory.storysaver.R(), Share::class.java)
                    intent.putExtra("media_path", it.mediaPaths[position])
                    it.a(intent)
                }
            }
        } else {
            val nativeAdViewHolder = holder as NativeAdViewHolder
            val nativeAd = items[position] as j_2
            val adView = nativeAdViewHolder.adView

            (adView.headlineView as TextView).text = nativeAd.d()
            (adView.bodyView as TextView).text = nativeAd.b()
            (adView.callToActionView as Button).text = nativeAd.c()

            // The icon is read through a d2 cast, so every ad item must also be a d2.
            val icon = (nativeAd as d2).c
            // Each optional asset is set INVISIBLE when null and VISIBLE otherwise. This keeps its
            // space and stops a recycled holder from showing a previous ad's asset.
            if (icon == null) {
                adView.iconView.visibility = View.INVISIBLE
            } else {
                (adView.iconView as ImageView).setImageDrawable(icon.b_3)
                adView.iconView.visibility = View.VISIBLE
            }

            if (nativeAd.e() == null) {
                adView.priceView.visibility = View.INVISIBLE
            } else {
                adView.priceView.visibility = View.VISIBLE
                (adView.priceView as TextView).text = nativeAd.e()
            }

            if (nativeAd.g() == null) {
                adView.storeView.visibility = View.INVISIBLE
            } else {
                adView.storeView.visibility = View.VISIBLE
                (adView.storeView as TextView).text = nativeAd.g()
            }

            if (nativeAd.f() == null) {
                adView.starRatingView.visibility = View.INVISIBLE
            } else {
                (adView.starRatingView as RatingBar).rating = nativeAd.f()!!.toFloat()
                adView.starRatingView.visibility = View.VISIBLE
            }

            if (nativeAd.a() == null) {
                adView.advertiserView.visibility = View.INVISIBLE
            } else {
                (adView.advertiserView as TextView).text = nativeAd.a()
                adView.advertiserView.visibility = View.VISIBLE
            }
            // The ad is attached last, after every asset view has been filled and its visibility
            // set.
            adView.setNativeAd(nativeAd)
        }
    }
}
