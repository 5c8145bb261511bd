/*
 * Hides the viewer's loading state on every call. A non-null Reel replaces tray and the media list
 * is shown again. A null Reel changes nothing else.
 */
package app.request

import app.model.Reel

import zalvebex.instastory.storysaver.activity.MediaViewer

internal class MediaViewerUpdateCallback(private val viewer: MediaViewer) : (Reel?) -> Unit {
    override fun invoke(reel: Reel?) {
        viewer.hideLoading()
        if (reel != null) {
            viewer.tray = reel
            viewer.showMediaList()
        }
    }
}
