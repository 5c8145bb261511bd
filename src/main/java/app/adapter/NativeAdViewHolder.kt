/*
 * Holds the native ad layout used by ContentAdapter and UserTrayAdapter. It registers each child
 * view with the UnifiedNativeAdView as the view for one ad asset.
 */
package app.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import zalvebex.instastory.storysaver.R

class NativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val adView: UnifiedNativeAdView

    init {
        // The layout must contain ad_view as a UnifiedNativeAdView and ad_media as a MediaView, or
        // these casts throw.
        adView = view.findViewById<View>(R.id.ad_view) as UnifiedNativeAdView
        adView.setMediaView(adView.findViewById<View>(R.id.ad_media) as MediaView)

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline))
        // Both adapters cast these views to TextView, Button, ImageView or RatingBar when binding,
        // so the widget types in the layout must match.
        adView.setBodyView(adView.findViewById(R.id.ad_body))
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action))
        adView.setIconView(adView.findViewById(R.id.ad_icon))
        adView.setPriceView(adView.findViewById(R.id.ad_price))
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars))
        adView.setStoreView(adView.findViewById(R.id.ad_store))
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser))
    }
}
