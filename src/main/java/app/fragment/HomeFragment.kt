/*
 * Lists friends' story trays fetched through ApiService when the user is logged in; otherwise it
 * shows a login prompt that opens the Login activity. initAppData, run from BaseFragment.onCreate,
 * creates the ApiService and listTrays before loadData runs. loadData checks the network, shows
 * the loading views, and in the callTray callback refills listTrays and binds a new
 * UserTrayAdapter. Without a network it shows an error dialog instead.
 */
package app.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.UserTrayAdapter
import app.network.ApiService
import com.google.android.gms.ads.AdLoader
import zalvebex.instastory.storysaver.R
import zalvebex.instastory.storysaver.activity.Login
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment(), UserTrayAdapter.TrayClickListener {



    private lateinit var connection: ApiService
    private lateinit var listTrays:  MutableList<Any>

    private lateinit var usersAdapter: UserTrayAdapter

    override fun onDetach() {
        super.onDetach()
        logV("onDetach")
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        logV("onAttach")
    }


    // Overrides the base hook so connection and listTrays exist before onActivityCreated calls
    // loadData; requireActivity throws if no activity is attached.
    override fun initAppData() {
        super.initAppData()
        connection = ApiService(requireActivity(), getAppData())
        listTrays = mutableListOf()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }


    override fun loadData() {

        if(ApiService.isNetworkConnected(requireActivity())){
            if(getAppData().loggingEnabled){
                viewLoading?.let{
                    it.visibility = View.VISIBLE
                    processingBar.visibility = View.VISIBLE
                }

                // The callback hides the loading views and clears listTrays first. A null result
                // therefore leaves an empty list and no new adapter, and an adapter is built only
                // while the fragment still has a context.
                connection.callTray { users: List<Any>? ->


                    hideLoading()

                    listTrays.clear()

                    users?.let {list ->
                        listTrays.addAll(list)
                        context?.let {
                            usersAdapter = UserTrayAdapter(it, listTrays)


                            if(!getAppData().enabled){
                                val countPerPage = if (listTrays.size > 5) { listTrays.size / 5 } else { listTrays.size }

                                initAds(it)
                            }

                            usersAdapter.clickListener = this
                            rvListUsers.adapter = usersAdapter
                        }
                    }

                }
            }else{
                // When not logged in, an adapter over the current listTrays is created but not
                // attached; setupViews has already hidden rvListUsers in this state.
                context?.let {
                    usersAdapter = UserTrayAdapter(it, listTrays)
                }
            }

        }else{
            val dialog = AlertDialog.Builder(requireActivity())
            dialog.setTitle("Error")
            dialog.setMessage("No network connection!")
            dialog.setPositiveButton("YES") { dialogInterface, _ -> dialogInterface.dismiss() }
            dialog.create().show()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (!isVisibleToUser) {
            if (getAppData().enabled) {
            }
        }
    }

    // Undoes the visibility change made at the start of loadData and is called as soon as callTray
    // answers.
    private fun hideLoading(){
        viewLoading?.let {
            it.visibility = View.GONE
            processingBar.visibility = View.GONE
        }
    }


    override fun setupListeners() {


        btnLogin.setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, Login::class.java))
            }
        }
    }

    override fun setupViews() {

        rvListUsers.layoutManager = LinearLayoutManager(requireContext())
        rvListUsers.setHasFixedSize(true)

        toolBarTitle.text = resources.getString(R.string.str_friend_stories)


        // Picks between the tray list and the login panel from loggingEnabled, the same flag that
        // selects loadData's branch.
        if(getAppData().loggingEnabled){
            rvListUsers.visibility = View.VISIBLE
            viewLogin.visibility = View.GONE
        }else{
            rvListUsers.visibility = View.GONE
            viewLogin.visibility = View.VISIBLE
        }


    }


    fun initAds(context : Context){

        AdLoader.Builder(context, AD_ID)

    }


    companion object {
        private val AD_ID: String = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }
}
