/*
 * Shows a mixed list of media path strings and native ads in a RecyclerView, giving each item a
 * view type and a matching holder. getItemViewType marks UnifiedNativeAd items as 2 and all others
 * as 1. onCreateViewHolder inflates the gallery layout for type 1 and the native ad layout,
 * wrapped in NativeAdViewHolder, for any other type. onBindViewHolder works out the type again and
 * casts both holder and item to match it. A tap on a media item goes through clickListener, which
 * is cast to GalleryFragment, and opens Share with a path from that fragment's mediaPaths.
 */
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

import com.bumptech.glide.Glide
import com.google.android.gms.ads.formats.UnifiedNativeAd
import android.util.Log

import app.fragment.GalleryFragment
import zalvebex.instastory.storysaver.R
import zalvebex.instastory.storysaver.activity.Share

class ContentAdapter(context: Context, private val items: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The owner sets this to enable clicks. While it is null, tapping a media item does nothing.
     * The click lambda casts it to GalleryFragment.
     */
    var clickListener: ItemClickListener? = null

    /**
     * It has no members. It only types the object that may be stored in clickListener.
     */
    interface ItemClickListener

    /**
     * Holds the thumbnail view and the video badge view of one gallery item.
     */
    class MediaViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val contentImage: ImageView = rootView.findViewById(R.id.imv_content)
        val videoIcon: ImageView = rootView.findViewById(R.id.video_icon)

    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // Type 1 comes from getItemViewType for non-ad items. Any other value gets the native ad
        // layout.
        if (viewType == 1) {
            val view = inflater.inflate(R.layout.item_gallery, viewGroup, false)
            return MediaViewHolder(view)
        }
        val view = inflater.inflate(R.layout.item_native_ad, viewGroup, false)
        return NativeAdViewHolder(view)
    }

    /**
     * UnifiedNativeAd items are bound as native ads (type 2). Every other item is bound as a media path String
     * (type 1).
     */
    override fun getItemViewType(position: Int) = if (items[position] is UnifiedNativeAd) 2 else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is worked out again from the item, so the holder and item casts below agree
        // with the holder that onCreateViewHolder built for the same item.
        val viewType = getItemViewType(position)
        Log.d(javaClass.simpleName, "onBindViewHolder: $position | $viewType")
        if (viewType == 1) {
            val mediaViewHolder = holder as MediaViewHolder

            // Non-ad items must be Strings, or this cast throws ClassCastException.
            val mediaPath = items[position] as String
            // Any path containing ".mp4", for example "/x/a.mp4", shows the badge. The else branch
            // sets GONE because a recycled holder may still show VISIBLE from an earlier video.
            if (mediaPath.contains(".mp4")) {
                mediaViewHolder.videoIcon.visibility = View.VISIBLE
            } else {
                mediaViewHolder.videoIcon.visibility = View.GONE
            }
            // Glide loads whatever the path points to into the thumbnail view.
            Glide.with(mediaViewHolder.contentImage).load(mediaPath).into(mediaViewHolder.contentImage)

            // The lambda captures this bind's position. The path it opens comes from the
            // fragment's mediaPaths at that index, not from items, so the two lists must line up.
            mediaViewHolder.rootView.setOnClickListener {
                clickListener?.let { it as GalleryFragment

                    val intent = Intent(it.requireContext(), Share::class.java)
                    // Share receives the path under the "media_path" extra key.
                    intent.putExtra("media_path", it.mediaPaths[position])
                    it.startActivity(intent)
                }
            }
        } else {
            // In the ad branch, each asset is set on the view that NativeAdViewHolder registered
            // for it, cast back to its widget type.
            val nativeAdViewHolder = holder as NativeAdViewHolder
            val nativeAd = items[position] as UnifiedNativeAd
            val adView = nativeAdViewHolder.adView

            (adView.headlineView as TextView).text = nativeAd.headline
            (adView.bodyView as TextView).text = nativeAd.body
            (adView.callToActionView as Button).text = nativeAd.callToAction

            // Optional assets (icon, price, store, rating, advertiser) are set INVISIBLE when
            // absent, which keeps their layout space. They are set VISIBLE again when present,
            // because a reused holder may have hidden them.
            val icon = nativeAd.icon
            if (icon == null) {
                adView.iconView.visibility = View.INVISIBLE
            } else {
                (adView.iconView as ImageView).setImageDrawable(icon.drawable)
                adView.iconView.visibility = View.VISIBLE
            }

            if (nativeAd.price == null) {
                adView.priceView.visibility = View.INVISIBLE
            } else {
                adView.priceView.visibility = View.VISIBLE
                (adView.priceView as TextView).text = nativeAd.price
            }

            if (nativeAd.store == null) {
                adView.storeView.visibility = View.INVISIBLE
            } else {
                adView.storeView.visibility = View.VISIBLE
                (adView.storeView as TextView).text = nativeAd.store
            }

            if (nativeAd.starRating == null) {
                adView.starRatingView.visibility = View.INVISIBLE
            } else {
                (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
                adView.starRatingView.visibility = View.VISIBLE
            }

            if (nativeAd.advertiser == null) {
                adView.advertiserView.visibility = View.INVISIBLE
            } else {
                (adView.advertiserView as TextView).text = nativeAd.advertiser
                adView.advertiserView.visibility = View.VISIBLE
            }
            // The ad is attached only after every asset view has been filled.
            adView.setNativeAd(nativeAd)
        }
    }
}
