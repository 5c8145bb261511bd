/*
 * Settings screen that shows either a profile panel or a login panel and routes each tapped row
 * through onClick by view id. initAppData creates the API client and caches product details from
 * the billing manager, so it has to run before loadData or an upgrade tap, since both use lateinit
 * fields. loadData fetches the signed-in user only when the device is online and
 * appData.loggingEnabled is true, showing a loading overlay until the callback returns.
 * appData.enabled marks a premium user, which changes the upgrade label and turns off the purchase
 * flow.
 */
package app.fragment

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import app.billing.BillingManager
import billing.cache.AugmentedSkuDetails
import app.model.User
import app.network.ApiService

import com.bumptech.glide.Glide

import android.util.Log

import zalvebex.instastory.storysaver.AppDelegate
import zalvebex.instastory.storysaver.R
import zalvebex.instastory.storysaver.activity.Login
import zalvebex.instastory.storysaver.activity.Welcome

class SettingFragment : BaseFragment(), View.OnClickListener {
    /**
     * Assigned in initAppData; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var connection: ApiService

    /**
     * Last user returned by fetchUser; stays null until a fetch returns a user.
     */
    private var user: User? = null
    private lateinit var billingManager: BillingManager
    /**
     * Stays empty until the billing manager first emits a list, so an upgrade tap before then
     * finds no "premium" product and does nothing.
     */
    private var skuDetails: List<AugmentedSkuDetails> = emptyList()
    /**
     * The observer uses this fragment as its lifecycle owner. The billing manager is only set when
     * an activity is attached, so with no activity, billingManager stays uninitialized.
     */
    override fun initAppData() {
        super.initAppData()
        connection = ApiService(requireActivity(), appData)

        activity?.let {
            billingManager = BillingManager.getInstance(it.application)
            billingManager.skuDetailsLazy.observe(this, Observer { list ->
                list?.let {
                    skuDetails = list
                }
            })
        }
    }

    /**
     * Offline or logged out, this returns without touching the view or the network.
     */
    override fun loadData() {
        if (ApiService.isNetworkConnected(
                requireContext()
            ) && appData.loggingEnabled
        ) {
            // The safe call on view lets this run when no view exists, as retry may do; the
            // overlay is then just not shown.
            if (view?.findViewById<FrameLayout>(R.id.viewLoading) != null) {
                requireView().findViewById<FrameLayout>(R.id.viewLoading).visibility =
                    View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.processingBar).visibility =
                    View.VISIBLE
            }
            // The callback hides the loading overlay whether or not a user came back; on null the
            // profile fields keep what they showed.
            // A view gone meanwhile shows nothing.
            connection.fetchUser(appData.csrfToken) { fetchedUser ->
                this.hideLoading()
                if (fetchedUser != null && view != null) {
                    user = fetchedUser
                    requireView().findViewById<TextView>(R.id.userFullName).text =
                        fetchedUser.fullName
                    requireView().findViewById<TextView>(R.id.userName).text =
                        String.format("@%s", fetchedUser.userName)
                    // Glide.with(this) ties the image load to this fragment's lifecycle.
                    Glide.with(this).load(fetchedUser.profileUrl).into(requireView().findViewById<ImageView>(R.id.imvUserProfile))
                }
            }
        }
    }

    /**
     * The fragment is the one listener for every row; onClick tells them apart by view id.
     */
    override fun setupListeners() {
        requireView().findViewById<ImageButton>(R.id.btnLogout).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.itemAppVersion).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.itemUpgrade).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.itemContact).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.itemInvite).setOnClickListener(this)
    }

    override fun setupViews() {
        requireView().findViewById<TextView>(R.id.toolBarTitle).setText(R.string.title_option)
        requireView().findViewById<TextView>(R.id.tvVersion).text = "1.0.2"
        // Example: enabled true shows the premium_user text; false shows the upgrade prompt.
        if (appData.enabled) {
            requireView().findViewById<TextView>(R.id.tvUpgrade).setText(R.string.premium_user)
        } else {
            requireView().findViewById<TextView>(R.id.tvUpgrade).setText(R.string.title_upgrade_pro)
        }
        // Exactly one of the profile and login panels is visible at a time.
        if (appData.loggingEnabled) {
            requireView().findViewById<ConstraintLayout>(R.id.viewProfile).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.viewLogin).visibility =
                View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.viewProfile).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.viewLogin).visibility =
                View.VISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    /**
     * A null view gives a null id, which matches no branch.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnLogout -> {
                // Logged in, the button asks for confirmation before logout; otherwise it opens
                // Login instead.
                if (appData.loggingEnabled) {
                    val dialog = AlertDialog.Builder(requireActivity())
                    dialog.setTitle("Logout")
                    dialog.setMessage("You sure you want to logout?")
                    dialog.setPositiveButton("Yes") { _, _ ->
                        this.logout()
                    }
                    // "No" only dismisses the dialog.
                    dialog.setNegativeButton("No") { _, _ -> }
                    val alert = dialog.create()
                    alert.show()
                } else {
                    activity?.let {
                        it.startActivity(Intent(it, Login::class.java))
                    }
                }
            }
            R.id.btnLogin -> {
                activity?.let {
                    it.startActivity(Intent(it, Login::class.java))
                }
            }
            R.id.itemUpgrade -> {
                // Premium users get no purchase flow.
                if (!appData.enabled) {
                    activity?.let {
                        // indexOfFirst gives -1 when no entry has sku "premium", for example while
                        // skuDetails is still empty, and then no purchase starts.
                        var index = skuDetails.indexOfFirst { product ->
                            product.sku == "premium"
                        }

                        if (index > -1) {
                            billingManager.purchase(
                                activity!!,
                                skuDetails[index]
                            )
                        }
                    }
                }
            }
            R.id.itemContact -> {
                activity?.let {
                    val mailIntent = Intent(Intent.ACTION_SEND)
                    // This MIME type narrows the chooser to apps that handle mail.
                    mailIntent.type = "message/rfc822"
                    mailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "StorySaver Feedback")
                    try {
                        it.startActivity(Intent.createChooser(mailIntent, "Contact via"))
                    } catch (ex: ActivityNotFoundException) {
                        Toast.makeText(
                            context,
                            "There are no email clients installed.",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }

                }
            }
            R.id.itemInvite -> {
                activity?.let {
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Hey! Try this app to download Instagram Story:\nhttps://play.google.com/store/apps/details?id=zalvebex.instastory.storysaver"
                    )
                    sendIntent.type = "text/plain"
                    it.startActivity(Intent.createChooser(sendIntent, "Share via"))
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Reruns loadData on the given fragment, so the same network and login checks apply.
         */
        fun retry(handler: SettingFragment) {
            handler.loadData()
        }
    }

    private fun hideLoading() {
        // The view may already be gone when a request finishes late
        if (view?.findViewById<FrameLayout>(R.id.viewLoading) != null) {
            requireView().findViewById<FrameLayout>(R.id.viewLoading).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.processingBar).visibility = View.GONE
        }
    }

    /**
     * The cast requires the application to be AppDelegate. finish() removes this activity, so Back
     * does not return to the logged-in settings.
     */
    private fun logout() {
        activity?.let {
            (it.application as AppDelegate).resetAppData()
            it.startActivity(Intent(it, Welcome::class.java))
            it.finish()
        }
    }
}
