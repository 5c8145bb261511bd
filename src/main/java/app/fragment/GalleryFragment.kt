/*
 * Shows saved story media from the Story-IG folder in a three-column grid. loadData checks the
 * storage permission, collects JPG, PNG and MP4 paths into mediaPaths and binds a new
 * ContentAdapter; without the permission it requests it instead. sortMode mirrors
 * AppData.downloadCount: onCreate writes it there, and setUserVisibleHint reloads when the two
 * differ. When AppData.enabled is false, the span lookup stretches some grid positions across the
 * full row.
 */
package app.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import app.adapter.ContentAdapter
import zalvebex.instastory.storysaver.R
import kotlinx.android.synthetic.main.fragment_gallery.*
import java.io.File

class GalleryFragment : BaseFragment(), ContentAdapter.ItemClickListener{

    /**
     * Checked against the uppercased extension, so matching ignores case.
     */
    private val supportedExtensions = arrayListOf("JPG","PNG","MP4")
    private lateinit var adapter: ContentAdapter
    val mediaPaths = ArrayList<String>()

    /**
     * Copied into AppData.downloadCount in onCreate and compared again each time the page becomes
     * visible.
     */
    private var sortMode = 1


    override fun onDetach() {
        super.onDetach()
        logV("onDetach")
    }

    override fun onResume() {
        logV("onResume")
        super.onResume()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        logV("onAttach")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs super.onCreate to have run initAppData first; otherwise the lateinit appData
        // throws here.
        getAppData().downloadCount = sortMode

        logV("onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        logV("onCreateView")
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Reloads only for this fragment's request code and only when the first result is a grant;
        // a denial leaves the grid unchanged.
        if (requestCode == REQUEST_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadData()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            // Reload when the stored mode changed while this page was hidden
            if (getAppData().downloadCount != sortMode) {
                sortMode = getAppData().downloadCount
                loadData()
            }
            if (getAppData().enabled) {
            }
        }
    }




    override fun setupListeners() {

    }

    override fun setupViews() {
        rcvGrid.setHasFixedSize(true)

        val glm = GridLayoutManager(requireContext(), 3)
        rcvGrid.layoutManager = glm
        // With enabled false, positions from 9 up are checked: ad is position / 10 and p is
        // position minus 10 × ad, which is the last decimal digit. Only p == 9 gets span 3.
        // Example: 29 gives ad 2 and p 9, so span 3; 18 gives ad 1 and p 8, so span 1. Positions
        // 9, 19, 29 and so on therefore fill a whole row.
        glm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                var s = 1
                if(getAppData().enabled){
                    return  1
                }
                if(position >= 9){
                    val ad = position / 10
                    val p = (position - ((ad *9)+ad))
                    if(p >  0 && p % 9 == 0){
                        logV("getSpanSize $position: preAd=$ad , p= $p")
                        s = 3
                    }
                }
                return  s
            }
        }

        toolBarTitle.text = "Recent saved"
    }

    override fun loadData() {

        if( ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){

            val context = requireContext()

            // Uses DCIM/Story-IG on shared storage when it is mounted, else a private app
            // directory; either one is created if missing.
            val dir: File = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Story-IG")
            } else {
                context.getDir("Story-IG", Context.MODE_PRIVATE)
            }
            if(!dir.exists()) dir.mkdirs()

            // listFiles returns null when dir cannot be listed as a directory; mediaPaths then
            // stays empty after the clear.
            val fList = dir.listFiles()

            mediaPaths.clear()

            fList?.let {
                var fList = it.toMutableList()

                if(fList.isEmpty()){
                    fList = emptyList<File>().toMutableList()
                }else{
                    // Reverses the order in which listFiles returned the entries before filtering.
                    fList.reverse()
                }

                fList.forEach { file : File ->
                    if(file.isFile){

                        val fileName = file.name
                        val dotPos = fileName.lastIndexOf('.')
                        // A name without a dot gets an empty extension and is skipped. "clip.mp4"
                        // yields "MP4" and is kept; "a.jpeg" yields "JPEG" and is skipped.
                        val ext = if (dotPos == -1) "" else fileName.substring(dotPos + 1)
                        if(supportedExtensions.contains(ext.uppercase())){
                            mediaPaths.add(file.absolutePath)

                        }
                    }
                }
            }

            // A new adapter is built and attached on every load, so a reload replaces the previous
            // grid contents.
            adapter = ContentAdapter(requireContext(), mediaPaths)

            val countPerPage = 9

            if (!getAppData().enabled && mediaPaths.size >= countPerPage) {
                val numberPage = mediaPaths.size / countPerPage
            }

            rcvGrid.adapter = adapter
            adapter.clickListener = this


        } else {
            // REQUEST_PERMISSION is the code onRequestPermissionsResult checks before reloading.
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_PERMISSION)
        }
    }



    companion object {

        private const val REQUEST_PERMISSION = 111
    }

}
