/*
 * Shared base for the app's fragments. onCreate loads the application's AppData. onActivityCreated
 * then runs the subclass hooks setupViews, setupListeners and loadData, in that order, so data
 * loads into views whose listeners are already set.
 */
package app.fragment

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import app.model.AppData
import zalvebex.instastory.storysaver.AppDelegate

abstract class BaseFragment : Fragment(){


    internal lateinit var appData: AppData


    fun getAppData(): AppData{
        return appData
    }

    /**
     * Leaves appData unset when no activity is attached, so a later getAppData() throws.
     */
    open fun initAppData(){
        activity?.let {
            this.appData = (it.application as AppDelegate).appData
        }
    }


    fun logV(message: String) {
        Log.v(javaClass.simpleName, message)
    }

    abstract fun setupViews()
    abstract fun setupListeners()

    abstract fun loadData()



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
        setupListeners()
        loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAppData()
    }

}
