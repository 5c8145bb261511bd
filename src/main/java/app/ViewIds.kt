package app

import zalvebex.instastory.storysaver.R

/**
 * View ids used by the activities and adapters; the same values as R.id.
 */
object ViewIds {
    val viewLoading = R.id.viewLoading
    val btnLogin = R.id.btnLogin
    val btnGuest = R.id.btnGuest
    val btnPost = R.id.btnPost
    val btnStory = R.id.btnStory
    val btnShare = R.id.btnShare
    val mediaView = R.id.mediaView
    val rcvResult = R.id.rcvResult
}
