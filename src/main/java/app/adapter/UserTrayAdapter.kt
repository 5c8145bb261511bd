/*
 * Shows a mixed list of Reel entries and native ads in a RecyclerView. getItemViewType marks
 * UnifiedNativeAd items as 2 and all others as 1. onCreateViewHolder inflates a user row or the ad
 * layout to match. onBindViewHolder fills a row from the reel's user, or fills the ad assets the
 * same way ContentAdapter does. When clickListener is set, tapping a user row treats the listener
 * as HomeFragment and starts MediaViewer with the user's id, names and profile URL as extras.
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
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import android.util.Log

import app.fragment.HomeFragment
import app.model.Reel
import zalvebex.instastory.storysaver.R
import zalvebex.instastory.storysaver.activity.MediaViewer

class UserTrayAdapter(context: Context, private val trays: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * While this is null, taps on user rows do nothing. The click lambda casts it to HomeFragment.
     */
    var clickListener: TrayClickListener? = null

    /**
     * It has no members. It only types the object that may be stored in clickListener.
     */
    interface TrayClickListener

    /**
     * Holds the avatar, full name and user name views of one user row.
     */
    class UserViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var avatarView: ImageView = rootView.findViewById(R.id.imvProfile)
        var fullNameView: TextView = rootView.findViewById(R.id.tvFullName)
        var userNameView: TextView = rootView.findViewById(R.id.tvUserName)
    }

    override fun getItemCount() = trays.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // Type 1 gets the user row layout. Any other type gets the native ad layout inside
        // NativeAdViewHolder.
        if (viewType == 1) {
            val view = inflater.inflate(R.layout.item_user, viewGroup, false)
            return UserViewHolder(view)
        }
        val view = inflater.inflate(R.layout.item_native_ad, viewGroup, false)
        return NativeAdViewHolder(view)
    }

    /**
     * UnifiedNativeAd items are bound as native ads (type 2). Every other item must be a Reel (type 1).
     */
    override fun getItemViewType(position: Int) = if (trays[position] is UnifiedNativeAd) 2 else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is worked out again from the item, so the casts below match the holder built
        // for it.
        val viewType = getItemViewType(position)
        Log.d(javaClass.simpleName, "BindViewHolder $position type= $viewType")
        if (viewType == 1) {
            val userViewHolder = holder as UserViewHolder
            // Non-ad items must be Reel, or this cast throws ClassCastException.
            val tray = trays[position] as Reel
            val user = tray.user
            userViewHolder.fullNameView.text = user.fullName
            // The handle gets an "@" prefix, so userName "abc" shows as "@abc".
            userViewHolder.userNameView.text = "@" + user.userName
            // circleCropTransform crops the avatar into a circle before it is shown.
            Glide.with(userViewHolder.rootView).load(user.profileUrl).apply(RequestOptions.circleCropTransform()).into(userViewHolder.avatarView)
            // The lambda captures this bind's user object, so the extras describe the row that was
            // bound here.
            userViewHolder.rootView.setOnClickListener {
                clickListener?.let {
                    it as HomeFragment
                    val intent = Intent(it.requireContext(), MediaViewer::class.java)
                    // The extras are keyed by these literal names. Whatever reads them must use
                    // the same keys.
                    intent.putExtra("user_id", user.id)
                    intent.putExtra("user_name", user.userName)
                    intent.putExtra("user_full_name", user.fullName)
                    intent.putExtra("user_full_profile", user.profileUrl)
                    it.startActivity(intent)
                }
            }
        } else {
            // In the ad branch, each asset is written to the view registered for it in
            // NativeAdViewHolder.
            val nativeAdViewHolder = holder as NativeAdViewHolder
            val nativeAd = trays[position] as UnifiedNativeAd
            val adView = nativeAdViewHolder.adView

            (adView.headlineView as TextView).text = nativeAd.headline
            (adView.bodyView as TextView).text = nativeAd.body
            (adView.callToActionView as Button).text = nativeAd.callToAction

            // Absent optional assets are set INVISIBLE, which keeps their space. Present ones are
            // set VISIBLE again, since a reused holder may have hidden them.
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
            // The ad is attached only after all asset views have been filled.
            adView.setNativeAd(nativeAd)
        }
    }
}
