/*
 * Drives the media screens under Robolectric against a test server. The tests cover four flows:
 * opening a user's reel pager at the tapped item with only the selected video playing, saving
 * items through DownloadService with progress and result notices, listing saved files in the
 * Recent tab once storage permission is granted, and previewing and sending a file from Share. The
 * constructor grants the storage permission and mounts external storage before each test body. The
 * helpers pump the main looper, force a fixed layout so list and pager children exist, and read
 * MediaView's private player by reflection.
 */
package zalvebex.instastory.storysaver

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fragment.GalleryFragment
import app.fragment.MediaPagerFragment
import app.fragment.MediaViewerFragment
import app.model.Image
import app.model.Media
import app.model.MediaUrl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.material.bottomnavigation.BottomNavigationView
import instagram.InstagramStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import zalvebex.instastory.storysaver.activity.MainActivity
import zalvebex.instastory.storysaver.activity.MediaViewer
import zalvebex.instastory.storysaver.activity.Share
import zalvebex.instastory.storysaver.service.DownloadService
import zalvebex.instastory.storysaver.view.MediaView
import java.io.File

/** Pager, download, saved gallery and share, with storage granted and mounted. */
@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {
    /**
     * JUnit makes a new instance per test, so every test gets a fresh server, which stop() shuts
     * down.
     */
    private val server = InstagramStandIn.start()
    private val app = pastOfficialCheck(server.base, true)
    /**
     * Where downloads are expected to land while external storage is mounted.
     */
    private val dir = File(Environment.getExternalStorageDirectory(), "DCIM/Story-IG")
    /**
     * Set only by pager(); a test that never calls pager() must not read it.
     */
    private lateinit var viewer: ActivityController<MediaViewer>
    /**
     * Reads the bytes the server is expected to send, from a path relative to the working
     * directory.
     */
    private fun served(name: String) = File("stubs/instagram/media/$name").readBytes()

    init {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun stop() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unlike the file-level waitFor, this one throws IllegalStateException with "no <what>" after
     * 10 seconds; done is checked first, so a condition that already holds runs no step.
     */
    private fun waitFor(what: String, step: () -> Unit = ::idle, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no $what" }
            step(); Thread.sleep(5)
        }
    }

    private fun layout(v: View) {
        // Fixes a 480 by 800 size so the RecyclerView or ViewPager has room to create the children
        // the tests read with getChildAt.
        v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY))
        v.layout(0, 0, 480, 800)
    }

    /**
     * Null when the MediaView holds no player, as on a photo page.
     */
    private fun player(v: View) = MediaView::class.java.getDeclaredField("player")
        .apply { isAccessible = true }.get(v) as SimpleExoPlayer?

    /** Opens anna's reel (photo, video, photo) in MediaViewer and taps grid item [index]. */
    private fun pager(index: Int): MediaPagerFragment {
        val intent = Intent(app, MediaViewer::class.java).putExtra("user_id", "2001").putExtra("user_name", "anna")
            .putExtra("user_full_name", "Anna Berg").putExtra("user_full_profile", server.base + "media/photo.jpg")
        viewer = Robolectric.buildActivity(MediaViewer::class.java, intent).setup()
        val fm = viewer.get().supportFragmentManager
        waitFor("list") { fm.findFragmentByTag("listFragment")?.view != null }
        val grid = fm.findFragmentByTag("listFragment")!!.requireView().findViewById<RecyclerView>(R.id.rcvMedias)
        layout(grid)
        grid.getChildAt(index).performClick()
        idle()
        // After the tap, the fragment under tag listFragment must be the MediaPagerFragment, or
        // the cast throws; laying out its pager creates the pages.
        return (fm.findFragmentByTag("listFragment") as MediaPagerFragment).also { layout(it.viewPager); idle() }
    }

    /**
     * Keys pages by mediaId; only page fragments currently in the child fragment manager appear.
     */
    private fun pages(p: MediaPagerFragment) =
        p.childFragmentManager.fragments.filterIsInstance<MediaViewerFragment>().associateBy { it.mediaId }

    /** The tapped item opens the pager there; its pages are the reel's items; only the selected video plays. */
    @Test
    fun tappedItemOpensPagerThereOnlySelectedPagePlays() {
        // Item 1 is the video in the photo, video, photo reel.
        val p = pager(1)
        assertEquals(1, p.viewPager.currentItem)
        val pages = pages(p)
        assertEquals(listOf(0, 1, 2), pages.keys.sorted())
        // Identity check: each page holds the very Media object at its index in the pager's list.
        assertTrue(pages.all { (i, f) -> f.mediaData === p.mediaItems!![i] })
        val video = pages[1]!!.mediaView
        assertEquals(true, player(video)?.playWhenReady)
        assertNull(player(pages[0]!!.mediaView))
        // Child 1 of MediaView is the image view, and it gets a drawable once the photo has loaded
        // from the server.
        waitFor("image") { (pages[0]!!.mediaView.getChildAt(1) as ImageView).drawable != null }

        // Leaving the video page stops playback, and returning restarts it.
        p.viewPager.setCurrentItem(0, false)
        idle()
        assertEquals(false, player(video)?.playWhenReady)
        p.viewPager.setCurrentItem(1, false)
        idle()
        assertEquals(true, player(video)?.playWhenReady)

        // back from the background the selected video plays again and still follows the pager
        viewer.pause().stop().start().resume()
        idle()
        assertEquals(true, player(video)?.playWhenReady)
        p.viewPager.setCurrentItem(0, false)
        idle()
        assertEquals(false, player(video)?.playWhenReady)
    }

    /** Each page saves its item into DCIM/Story-IG with progress, notice, scan and count; a failing URL says so. */
    @Test
    fun downloadButtonSavesServedBytesNotifiesAndCounts() {
        val p = pager(1)
        val manager = app.getSystemService(NotificationManager::class.java)
        val nm = shadowOf(manager)
        // Starts the service for one intent and returns every distinct (text, progress max) pair
        // seen until a notice's text is no longer Downloading....
        fun run(intent: Intent): Set<List<Any?>> {
            // Clears notices from the previous download so they are not counted again.
            manager.cancelAll()
            // Calls onStartCommand directly on a service built for this intent.
            Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
            val seen = mutableSetOf<List<Any?>>()
            val looper = shadowOf(Looper.getMainLooper())
            // one task at a time, to see each notification before the next replaces it
            waitFor("notice", { if (!looper.isIdle) looper.runOneTask() }) {
                // Example: a 2048-byte file is expected to show the pair (Downloading..., 2048),
                // since the progress maximum is the byte count.
                seen.addAll(nm.allNotifications.map { it.extras.run { listOf(getString(Notification.EXTRA_TEXT), getInt(Notification.EXTRA_PROGRESS_MAX)) } })
                seen.any { it[0] != "Downloading..." }
            }
            return seen
        }
        val count = app.appData.downloadCount
        for ((page, name) in listOf(0 to "photo.jpg", 1 to "clip.mp4")) {
            pages(p)[page]!!.btnDownload.performClick()
            val seen = run(shadowOf(app).nextStartedService)
            val bytes = served(name)
            assertTrue(listOf("Downloading...", bytes.size) in seen)
            // single() holds because the result notice has replaced the progress notice, leaving
            // exactly one.
            val n = nm.allNotifications.single()
            assertEquals("Download successfully", n.extras.getString(Notification.EXTRA_TEXT))
            // Tapping the finished notice opens Share with the saved file's path in media_path.
            val file = File(shadowOf(n.contentIntent).savedIntent.getStringExtra("media_path")!!)
            assertEquals(Share::class.java.name, shadowOf(n.contentIntent).savedIntent.component?.className)
            assertEquals(dir, file.parentFile)
            // Example: clip.mp4 must be saved under a name like story-42.mp4.
            assertTrue(file.name.matches(Regex("story-\\d+\\." + name.substringAfter('.'))))
            assertTrue(bytes.contentEquals(file.readBytes()))
            assertTrue(file.path in ShadowMediaScannerConnection.getSavedPaths())
        }
        // One count per successful download; the failed download below adds none.
        assertEquals(count + 2, app.appData.downloadCount)

        DownloadService.startDownload(app, server.base + "media/none.jpg", dir.path, "none.jpg")
        // A URL the server does not serve ends in Download failed with progress max 0.
        assertEquals(setOf(listOf("Download failed", 0)), run(shadowOf(app).nextStartedService))
        assertEquals(count + 2, app.appData.downloadCount)

        // with storage unmounted the page saves into the app's private folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        pages(p)[0]!!.btnDownload.performClick()
        // getDir with mode 0 gives the app's private directory, and the service receives it as
        // service_path.
        assertEquals(app.getDir("Story-IG", 0).path, shadowOf(app).nextStartedService.getStringExtra("service_path"))
    }

    /** Without the permission the Recent tab asks and lists nothing; granted, it lists the media files. */
    @Test
    fun recentTabAsksPermissionThenListsSavedMediaThreeToARow() {
        dir.mkdirs()
        // Four media files, a text file, and a file named jpg whose extension is empty, so it is
        // not listed.
        listOf("a.jpg", "b.PNG", "c.mp4", "d.jpg", "notes.txt", "jpg").forEach { File(dir, it).writeBytes(served("photo.jpg")) }
        // A directory with a media extension, which the isFile filter drops.
        File(dir, "album.mp4").mkdir()
        // Denied, so opening the tab asks for the permission and leaves the grid without an
        // adapter.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        a.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_recent
        idle()
        val g = a.currentFragment as GalleryFragment
        val grid = g.requireView().findViewById<RecyclerView>(R.id.rcvGrid)
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        assertNull(grid.adapter)

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // Passes the grant back through the activity as the answer to the request.
        a.onRequestPermissionsResult(111, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Expected order: the directory listing reversed, keeping files whose upper-cased
        // extension is JPG, PNG or MP4, so b.PNG counts.
        val shown = dir.listFiles()!!.reversed().filter { it.isFile && it.extension.uppercase() in listOf("JPG", "PNG", "MP4") }
        assertEquals(listOf("a.jpg", "b.PNG", "c.mp4", "d.jpg"), shown.map { it.name }.sorted())
        assertEquals(shown.map { it.path }, g.mediaPaths)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        layout(grid)
        // Each child's top divided by the fourth child's height gives its row: three items share
        // row 0 and the fourth starts row 1.
        assertEquals(listOf(0, 0, 0, 1), (0..3).map { grid.getChildAt(it).top / grid.getChildAt(3).height })
        grid.getChildAt(3).performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(Share::class.java.name to shown[3].path, started.component?.className to started.getStringExtra("media_path"))

        // made visible after a download, the page lists the new file
        File(dir, "e.jpg").writeBytes(served("photo.jpg"))
        // Raising downloadCount and making the page visible again must rescan the folder and pick
        // up e.jpg.
        app.appData.downloadCount++
        g.userVisibleHint = true
        assertEquals(File(dir, "e.jpg").path, g.mediaPaths.single { it.endsWith("e.jpg") })
    }

    /** Share plays the saved video and sends it to Story, Share and Post only when a handler is installed. */
    @Test
    fun sharePreviewsFileAndSendsItOnlyToInstalledHandlers() {
        dir.mkdirs()
        // This name gives the story_ig/story-1.mp4 path in the content URI checked below.
        val file = File(dir, "story-1.mp4").apply { writeBytes(served("clip.mp4")) }
        val s = Robolectric.buildActivity(Share::class.java, Intent(app, Share::class.java).putExtra("media_path", file.path)).setup().get()
        // Share's MediaView must hold a player for a video file, and that player must be set to
        // play.
        val player = player(s.findViewById(R.id.mediaView))!!
        assertEquals(Uri.fromFile(file), player.currentMediaItem?.playbackProperties?.uri)
        assertTrue(player.playWhenReady)
        val buttons = listOf(R.id.btnStory, R.id.btnShare, R.id.btnPost).map { s.findViewById<View>(it) }
        // With no matching app installed, none of the three buttons starts an activity.
        buttons.forEach { it.performClick() }
        assertNull(shadowOf(s).nextStartedActivity)

        val pm = shadowOf(app.packageManager)
        // Registers one activity per button: an ADD_TO_STORY handler, an ACTION_SEND handler, and
        // one package with both a launcher entry and an ADD_TO_FEED handler.
        for ((pkg, action) in listOf("a" to "com.instagram.share.ADD_TO_STORY", "b" to Intent.ACTION_SEND,
                "com.instagram.android" to Intent.ACTION_MAIN, "com.instagram.android" to "com.instagram.share.ADD_TO_FEED")) {
            val c = ComponentName(pkg, "$pkg.A")
            pm.addActivityIfNotPresent(c)
            pm.addIntentFilterForActivity(c, IntentFilter(action).apply {
                if (action == Intent.ACTION_MAIN) addCategory(Intent.CATEGORY_LAUNCHER) else addDataType("video/*")
            })
        }
        buttons.forEach { it.performClick() }
        // The file is handed over by this content URI rather than by a file path.
        val uri = Uri.parse("content://zalvebex.instastory.storysaver.provider/story_ig/story-1.mp4")
        // the last started comes first
        val post = shadowOf(s).nextStartedActivity
        // The post intent names its package explicitly, passes the URI in EXTRA_STREAM and grants
        // read access.
        assertEquals(listOf("com.instagram.share.ADD_TO_FEED", "com.instagram.android", uri, "video/*", Intent.FLAG_GRANT_READ_URI_PERMISSION),
            listOf(post.action, post.`package`, post.getParcelableExtra<Uri>(Intent.EXTRA_STREAM), post.type,
                post.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION))
        val send = shadowOf(s).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, uri, "video/*"), listOf(send.action, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM), send.type))
        val story = shadowOf(s).nextStartedActivity
        // The story intent carries the URI as its data rather than as an extra.
        assertEquals(listOf("com.instagram.share.ADD_TO_STORY", uri, "video/*", Intent.FLAG_GRANT_READ_URI_PERMISSION),
            listOf(story.action, story.data, story.type, story.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION))

        // the same view given an image after a ready video shows the image and drops the clip
        val view = s.findViewById<MediaView>(R.id.mediaView)
        // An EventTime over empty timelines; onPlayerStateChanged is called directly to report the
        // video ready.
        val ready = AnalyticsListener.EventTime(0, Timeline.EMPTY, 0, null, 0, Timeline.EMPTY, 0, null, 0, 0)
        // Each case runs twice: once with a local image path and once with a Media carrying an
        // image URL.
        for (image in listOf({ view.setPath(File(dir, "a.jpg").path) },
                { view.setMedia(Media("", 1, 0).apply { imageVersions = listOf(Image(8, 8, server.base + "media/photo.jpg")) }) })) {
            view.setMedia(Media("", 2, 0).apply { thumbnails = listOf(MediaUrl(8, 8, server.base + "media/clip.mp4")) })
            view.onPlayerStateChanged(ready, true, Player.STATE_READY)
            image()
            // Child 0 must be hidden, child 1, the image, shown, and the player gone.
            assertEquals(listOf(View.GONE, View.VISIBLE, null), listOf(view.getChildAt(0).visibility, view.getChildAt(1).visibility, player(view)))
        }
    }
}
