/*
 * Feeds a RecyclerView a mixed list of user entries and native ads, choosing a layout by item
 * type. getItemViewType marks native ads as 2 and everything else as 1, and onCreateViewHolder and
 * onBindViewHolder branch on that value. Tapping a user row only does something when listener is
 * set, and the code then treats listener as a SearchFragment. If this adapter is attached to that
 * fragment's result list, the user moves to the front of the fragment's recent list and its
 * database before MediaViewer opens with the user's details. recyclerView must be assigned by
 * onAttachedToRecyclerView before any click compares it.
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
import app.fragment.SearchFragment
import app.model.User
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import android.util.Log
import zalvebex.instastory.storysaver.R
import zalvebex.instastory.storysaver.activity.MediaViewer

class UserListAdapter(
	context: Context,
	private val items: List<Any>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Assigned in onAttachedToRecyclerView; as a lateinit property, reading it before attachment
	 * throws.
	 */
	private lateinit var recyclerView: RecyclerView

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
		this.recyclerView = recyclerView
	}

	/**
	 * v is the value from getItemViewType; every type other than 1 gets the native ad layout.
	 */
	override fun onCreateViewHolder(p: ViewGroup, v: Int): RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(p.context)
		return if (v == 1) {
			val view = inflater.inflate(R.layout.item_user, p, false)
			UserViewHolder(view)
		} else {
			val view = inflater.inflate(R.layout.item_native_ad, p, false)
			NativeAdViewHolder(view)
		}
	}

	override fun getItemCount(): Int = items.size

	// Native ads use view type 2, users view type 1.
	override fun getItemViewType(p: Int): Int = if (items[p] is UnifiedNativeAd) 2 else 1

	/**
	 * The type is recomputed from items[p], so the casts below rely on the holder having been
	 * created for that same type.
	 */
	override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, p: Int) {
		val viewType = getItemViewType(p)
		Log.d(javaClass.simpleName, "onBindViewHolder: $p | $viewType")
		if (viewType == 1) {
			val holder = (viewHolder as UserViewHolder)
			val user = (items[p] as User)
			holder.fullNameView.text = user.fullName
			// Example: a userName of anna is shown as @anna.
			holder.userNameView.text = "@${user.userName}"
			Glide.with(holder.rootView)
				.load(user.profileUrl)
				.apply(RequestOptions.circleCropTransform())
				.into(holder.profileImage)
			// The click handler captures this bound user and is replaced whenever the row is
			// rebound.
			holder.rootView.setOnClickListener {
				if (listener != null) {
					// A user picked from the result list moves to the top of the recent list.
					if (recyclerView == (listener as SearchFragment).requireView().findViewById<RecyclerView>(R.id.rcvResult)) {
						(listener as SearchFragment).apply {
							listRecent.apply {
								// indexOf relies on User equality; a match is removed from both
								// the list and the DAO so the entry is not kept twice.
								indexOf(user).let { index ->
									if (index != -1) {
										removeAt(index)
										db.getItemDao().delete(user)
									}
								}
								// The reinserted user gets the current time in milliseconds as its
								// numericId.
								user.numericId = System.currentTimeMillis()
								add(0, user)
							}
							// The insert runs whether or not the user was already in the recent
							// list.
							db.getItemDao().insert(user)
						}
					}
					(listener as SearchFragment).apply {
						// The four extras carry the user's id, user name, full name and profile
						// URL to MediaViewer.
						Intent(requireContext(), MediaViewer::class.java).apply {
							putExtra("user_id", user.id)
							putExtra("user_name", user.userName)
							putExtra("user_full_name", user.fullName)
							putExtra("user_full_profile", user.profileUrl)
							startActivity(this)
						}
					}
				}
			}
		} else {
			val holder = (viewHolder as NativeAdViewHolder)
			val nativeAd = (items[p] as UnifiedNativeAd)
			val adView = holder.adView
			(adView.headlineView as TextView).text = nativeAd.headline
			(adView.bodyView as TextView).text = nativeAd.body
			(adView.callToActionView as Button).text = nativeAd.callToAction
			val icon = nativeAd.icon
			// Missing optional ad assets are set INVISIBLE rather than GONE, so they keep their
			// space in the layout.
			if (icon == null) {
				adView.iconView.visibility = View.INVISIBLE
			} else {
				(adView.iconView as ImageView).setImageDrawable(icon.drawable)
				adView.iconView.visibility = View.VISIBLE
			}
			if (nativeAd.price == null) {
				adView.priceView.visibility = View.INVISIBLE
			} else {
				adView.priceView.visibility = View.VISIBLE;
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
				(adView.starRatingView as RatingBar).rating = (nativeAd.starRating!!.toFloat())
				adView.starRatingView.visibility = View.VISIBLE
			}
			if (nativeAd.advertiser == null) {
				adView.advertiserView.visibility = View.INVISIBLE
			} else {
				(adView.advertiserView as TextView).text = nativeAd.advertiser
				adView.advertiserView.visibility = View.VISIBLE
			}
			// The ad is registered with its view only after every asset view has been filled.
			adView.setNativeAd(nativeAd)
		}
	}

	/**
	 * While this is null, taps on user rows do nothing.
	 */
	var listener: OnUserClickListener? = null

	inner class UserViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
		val profileImage: ImageView = rootView.findViewById(R.id.imvProfile)
		val fullNameView: TextView = rootView.findViewById(R.id.tvFullName)
		val userNameView: TextView = rootView.findViewById(R.id.tvUserName)
	}

	interface OnUserClickListener
}
