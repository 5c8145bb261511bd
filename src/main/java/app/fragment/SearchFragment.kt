/*
 * A user search screen with two panels: recent users read from the local database, and live
 * results from ApiService. initAppData creates the lists, adapters and connection that setupViews
 * and the query callbacks use, so it must run before them. Each text change checks the network
 * first. A blank query shows the recent panel and clears the results. Any other query hides that
 * panel and asks ApiService, and the answer refills the result list in place.
 */
package app.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.UserListAdapter
import app.model.User
import app.network.ApiService
import zalvebex.instastory.storysaver.AppDelegate
import zalvebex.instastory.storysaver.R
import zalvebex.instastory.storysaver.localdb.AppDatabase

class SearchFragment : BaseFragment(), UserListAdapter.OnUserClickListener,
        SearchView.OnQueryTextListener, View.OnFocusChangeListener {
    /**
     * Taken from AppDelegate in initAppData.
     */
    lateinit var db: AppDatabase
    private lateinit var usersAdapter: UserListAdapter
    private lateinit var recentAdapter: UserListAdapter
    /**
     * This is the same list object usersAdapter holds. It is changed in place and followed by
     * notifyDataSetChanged, because assigning a new list would leave the adapter showing the old
     * one.
     */
    private lateinit var listUsers: MutableList<User>
    lateinit var listRecent: MutableList<User>
    private lateinit var connection: ApiService

    override fun initAppData() {
        super.initAppData()
        db = (activity?.application as AppDelegate).db
        // Everything is set up inside this block. If context is null, the lateinit fields stay
        // unset and the first later use throws.
        context?.let {
            listUsers = mutableListOf()
            listRecent = mutableListOf()
            // Recent users are read from getItemDao().all once here, so later database changes appear
            // only after initAppData runs again.
            listRecent.addAll(db.getItemDao().all)

            usersAdapter = UserListAdapter(it, listUsers)
            usersAdapter.listener = this
            recentAdapter = UserListAdapter(it, listRecent)

            // When appData.enabled is false, recentAdapter is built again over the same
            // listRecent, so both cases show the same rows.
            if (!appData.enabled) {
                val maxSize = 5
                // computed but not used; the recent list is shown unchanged
                val step = if (listRecent.size > maxSize) listRecent.size / maxSize else listRecent.size

                recentAdapter = UserListAdapter(it, listRecent)
            }

            // The listener is set after the possible rebuild, so the adapter actually shown gets
            // it.
            recentAdapter.listener = this
            // ApiService is built with the activity and appData.
            connection = ApiService(requireActivity(), appData)
        }
    }

    /**
     * Handler for the OK button of the no-network dialog. Tapping it does nothing beyond the
     * dialog's own dismissal.
     */
    object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    override fun setupViews() {
        requireView().findViewById<SearchView>(R.id.searchView).let {
            // Expands the search view, empties its text without submitting, and clears focus so
            // the keyboard does not open at once.
            it.isIconified = false
            it.setQuery("", false)
            it.clearFocus()
            it.setOnQueryTextListener(this)
            it.setOnQueryTextFocusChangeListener(this)
        }

        requireView().findViewById<RecyclerView>(R.id.rcvResult).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            // Tells RecyclerView that changes to the items do not change its own size.
            it.setHasFixedSize(true)
            it.adapter = usersAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.rcvRecent).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.setHasFixedSize(true)
            it.adapter = recentAdapter
        }
        // The screen opens on the recent panel.
        showRecentUsers()
    }

    override fun setupListeners() {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // the flag is read, nothing depends on it
            appData.enabled
        }
    }

    fun showRecentUsers() {
        // The two panels swap by visibility. INVISIBLE keeps each panel's layout space, where GONE
        // would free it.
        requireView().findViewById<RecyclerView>(R.id.rcvResult).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.vRecent).visibility = View.VISIBLE
        // Redraws the recent rows. The list itself is not read again from the database here.
        recentAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData() {
    }

    /**
     * Returns false, so SearchView runs its default submit action. Searching is driven only by
     * text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean = false

    override fun onQueryTextChange(query: String?): Boolean {
        // With no network, each text change creates and shows a new error dialog.
        if (ApiService.isNetworkConnected(requireContext())) {
            query?.let {
                // isBlank is also true for whitespace-only text such as "  ", which counts as
                // empty.
                if (it.isBlank()) {
                    showRecentUsers()
                    listUsers.clear()
                    usersAdapter.notifyDataSetChanged()
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rcvResult).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.vRecent).visibility = View.INVISIBLE
                    // Each callback replaces the whole result list; a null result leaves it empty.
                    // An answer to a query that is no longer the text is dropped.
                    connection.searchUsers(it) { listUser ->
                        if (view?.findViewById<SearchView>(R.id.searchView)?.query?.toString() != it) return@searchUsers
                        listUsers.clear()
                        if (listUser != null) {
                            listUsers.addAll(listUser)
                        }
                        usersAdapter.notifyDataSetChanged()
                    }
                }
            }
        } else {
            AlertDialog.Builder(requireContext()).apply {
                setTitle("Error")
                setMessage("No network connection")
                setPositiveButton("YES", NoOpDialogClickListener)
            }.create().show()
        }
        // Returns true in every branch, reporting the change as handled.
        return true
    }

    override fun onFocusChange(view: View?, focus: Boolean) {
    }
}
