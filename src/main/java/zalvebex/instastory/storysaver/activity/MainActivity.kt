/*
 * Hosts four tabs as fragments under a bottom navigation bar. Each fragment is created on first
 * selection and afterwards only shown or hidden. showFragment keeps currentFragment matching the
 * visible tab, and onCreate rebuilds these fields from restored tags. The start tab is story when
 * loggingEnabled is set and search otherwise. A billing observer turns on the premium flag for an
 * entitled user.
 */
package zalvebex.instastory.storysaver.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.billing.BillingManager
import billing.cache.PremiumUser
import app.fragment.SettingFragment
import app.fragment.GalleryFragment
import app.fragment.HomeFragment
import app.fragment.SearchFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import zalvebex.instastory.storysaver.AppDelegate
import zalvebex.instastory.storysaver.R

class MainActivity : AppCompatActivity() {

	var homeFragment: Fragment? = null
	var searchFragment: Fragment? = null
	var galleryFragment: Fragment? = null
	var settingFragment: Fragment? = null

	/**
	 * The visible tab, or null before the first showFragment; permission results are forwarded to
	 * it.
	 */
	var currentFragment: Fragment? = null

	/**
	 * Each branch reuses or creates its fragment and shows it under a fixed tag, which must match
	 * the tags read back in onCreate.
	 */
	private val navListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
		when (item.itemId) {
			R.id.navigation_story -> {
				if (homeFragment == null) {
					homeFragment = HomeFragment()
				}
				homeFragment?.let {
					showFragment(it, "home")
				}
				return@OnNavigationItemSelectedListener true
			}

			R.id.navigation_search -> {
				if (searchFragment == null) {
					searchFragment = SearchFragment()
				}
				searchFragment?.let {
					showFragment(it, "search")
				}
				return@OnNavigationItemSelectedListener true
			}

			R.id.navigation_recent -> {
				if (galleryFragment == null) {
					galleryFragment = GalleryFragment()
				}
				galleryFragment?.let {
					showFragment(it, "gallery")
				}
				return@OnNavigationItemSelectedListener true
			}

			R.id.navigation_setting -> {
				if (settingFragment == null) {
					settingFragment = SettingFragment()
				}
				settingFragment?.let {
					showFragment(it, "setting")
				}
				return@OnNavigationItemSelectedListener true
			}
		}
		// Returning false leaves an unknown item unselected.
		false
	}

	private fun showFragment(fragment: Fragment, fragmentName: String?) {
		if (fragment != currentFragment) {
			val manager = supportFragmentManager
			val transaction = manager.beginTransaction()
			// Adds only when no fragment carries this tag yet, so a restored fragment is never
			// added twice.
			if (manager.findFragmentByTag(fragmentName) == null) {
				transaction.add(
					R.id.fragmentContainer,
					fragment,
					fragmentName
				)
			}
			transaction.show(fragment)
			// Null only on the first show; after that the previous tab is hidden, not removed, so
			// it keeps its state.
			currentFragment?.run {
				transaction.hide(this)
			}
			transaction.commit()
			currentFragment = fragment
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		// A recreated activity gets back the fragments restored under their tags, and the one
		// left visible as the current one.
		homeFragment = supportFragmentManager.findFragmentByTag("home")
		searchFragment = supportFragmentManager.findFragmentByTag("search")
		galleryFragment = supportFragmentManager.findFragmentByTag("gallery")
		settingFragment = supportFragmentManager.findFragmentByTag("setting")
		currentFragment = listOfNotNull(homeFragment, searchFragment, galleryFragment, settingFragment)
			.firstOrNull { !it.isHidden }

		val billingManager = BillingManager
			.getInstance(this.application)

		billingManager.start()
		findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(
			navListener
		)

		val delegate = (application as AppDelegate)
		if (delegate.appData.loggingEnabled) {
			// The listener is already registered, so setting the item can run navListener too; the
			// current-fragment check in showFragment keeps the call below from repeating the work.
			findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_story
			if (homeFragment == null) {
				homeFragment = HomeFragment()
			}
			homeFragment?.let {
				showFragment(it, "home")
			}
		} else {
			findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_search
			if (searchFragment == null) {
				searchFragment = SearchFragment()
			}
			searchFragment?.let {
				showFragment(it, "search")
			}
		}

		// observer for the PremiumUser
		billingManager
			.premiumUserLiveData
			.observe(this, MediaObserver(
				delegate
			)
		)

	}

	/**
	 * Nested rather than inner, so it holds only the delegate; observe(this) ties it to this
	 * activity's lifecycle.
	 */
	class MediaObserver(private val delegate: AppDelegate) : Observer<PremiumUser?> {
		override fun onChanged(data: PremiumUser?) {
			// A null or non-entitled value changes nothing, so this observer never turns premium
			// off.
			if (data != null && data.entitled) {
				delegate.appData.updateEnabled(true)
			}
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		currentFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	override fun onResume() {
		super.onResume()
		supportActionBar?.hide()
	}

}
