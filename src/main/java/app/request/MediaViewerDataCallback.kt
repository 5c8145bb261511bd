/*
 * Always hides the MediaViewer's loading state first. Then, only for a non-null Reel, stores it as
 * tray and shows the media list.
 */
package app.request

import app.model.Reel

import zalvebex.instastory.storysaver.activity.MediaViewer

class MediaViewerDataCallback(private val mediaViewer: MediaViewer) : (Reel?) -> Unit {
    override fun invoke(reel: Reel?) {
        mediaViewer.hideLoading()
        if (reel != null) {
            mediaViewer.tray = reel
            mediaViewer.showMediaList()
        }
    }
}
