/*
 * Shows one media item as a still image or a looping video, with a loading spinner. Three children
 * are stacked: a PlayerView at the bottom, an ImageView over it, and a centred ProgressBar on top.
 * setMedia or setPath loads an image through Glide; for type 2 it also prepares an ExoPlayer, and
 * reaching the READY state hides the image and spinner so the video shows. The player is created
 * on demand and reused until releasePlayer frees it; play and pause only toggle playWhenReady.
 * Scale modes are kept in fields so a player built later gets them too.
 */
package zalvebex.instastory.storysaver.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.model.Image
import app.model.Media
import app.model.MediaUrl
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import java.io.File

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    RelativeLayout(context, attrs), AnalyticsListener {
    private val imageView: ImageView
    private val playerView: PlayerView
    private val progressBar: ProgressBar

    private var player: SimpleExoPlayer? = null
    /**
     * Used when the player is built and whenever setVideoScaleMode changes it.
     */
    private var videoScaleMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
    private var imageScaleType = ImageView.ScaleType.CENTER_CROP
    private lateinit var media: Media

    /**
     * addView order sets drawing order: player first (bottom), image over it, spinner last (top),
     * so the image covers the video until it is hidden.
     */
    init {
        imageView = ImageView(context)
        var layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        playerView = PlayerView(context)
        playerView.setUseController(false)
        playerView.visibility = View.GONE
        // FILL stretches the video to the view's bounds, ignoring its aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
        addView(playerView, layoutParams)

        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = imageScaleType
        addView(imageView, layoutParams)

        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyle)
        val layoutParams2 = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams2.addRule(CENTER_IN_PARENT)
        addView(progressBar, layoutParams2)
    }

    /**
     * Reads the first imageVersions entry; an empty list throws IndexOutOfBoundsException.
     */
    private val mediaForDevice: Image
        get() {
            return this.media.imageVersions[0]
        }

    fun pause() {
        player?.playWhenReady = false
        Log.d("abc","pause")
    }

    fun play() {
        player?.playWhenReady = true
        Log.d("abc","play")
    }

    fun releasePlayer() {
        player?.let {
            it.release()
            player = null
            Log.d("abc","releasePlayer")
        }
    }

    /**
     * A player is built only when none exists; later calls reuse it and only swap the source.
     * prepare with resetPosition true and resetState false starts the new clip from its beginning.
     */
    private fun preparePlayer(uri: Uri) {
        if (player == null) {
            player = SimpleExoPlayer.Builder(context).setTrackSelector(DefaultTrackSelector(context)).build()
            playerView.player = player
            player?.addAnalyticsListener(this)
            // REPEAT_MODE_ONE loops the current clip without end.
            player?.repeatMode = Player.REPEAT_MODE_ONE
            player?.setVideoScalingMode(videoScaleMode)
        }

        val dataSourceFactory = DefaultDataSourceFactory(context, "exoplayer-codelab")
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(uri))
        player?.prepare(mediaSource, true, false)
    }

    /**
     * Only STATE_READY is handled: the covering image and the spinner are hidden. Later buffering
     * does not bring the spinner back.
     */
    override fun onPlayerStateChanged(
        eventTime: AnalyticsListener.EventTime,
        playWhenReady: Boolean,
        playbackState: Int
    ) {
        if (playbackState == Player.STATE_READY) {
            imageView.visibility = View.INVISIBLE
            progressBar.visibility = View.INVISIBLE
        }
    }

    fun setImageScaleMode(mode: ImageView.ScaleType) {
        imageScaleType = mode
        imageView.scaleType = mode
    }

    /**
     * A type above 1 uses the first thumbnail URL, which throws if thumbnails is null; other types
     * use the first image version. For type 2 the same URL goes to Glide and to the player. Type 3
     * shows the thumbnail only and releases any player.
     */
    fun setMedia(media: Media) {
        this.media = media
        val str =
            if (media.type > 1) media.thumbnails!![0].url else this.media.imageVersions[0].url
        // A reused view shows the image again until a new video is ready, and drops an old clip.
        imageView.visibility = View.VISIBLE
        // Any non-video item releases the player and hides its view, so a reused view does not
        // keep playing an old clip.
        if (this.media.type != 2) {
            playerView.visibility = View.GONE
            releasePlayer()
        }
        imageView.addWhenDraw(str)
        if (this.media.type == 2) {
            playerView.visibility = View.VISIBLE
            val uri = Uri.parse(str)
            preparePlayer(uri)
        }
    }

    /**
     * Builds a local Media from a file path. "/x/a.MP4" matches "mp4" case-insensitively and
     * becomes type 2 with the path as its thumbnail. "/x/a.jpg" becomes type 1 with no image
     * versions. The path is loaded by Glide and, for video, given to the player through
     * Uri.fromFile.
     */
    fun setPath(path: String) {
        media =
            if (path.endsWith("mp4", true)) Media("", 2, 0L).apply {
                this.thumbnails = arrayListOf(MediaUrl(0, 0, path))
            } else Media("", 1, 0L)
        val str = path
        imageView.visibility = View.VISIBLE
        if (media.type != 2) {
            playerView.visibility = View.GONE
            releasePlayer()
        }
        imageView.addWhenDraw(str)
        if (media.type == 2) {
            playerView.visibility = View.VISIBLE
            preparePlayer(Uri.fromFile(File(str)))
        }
    }

    /**
     * Kept for a player built later, and applied now if a player already exists.
     */
    fun setVideoScaleMode(mode: Int) {
        videoScaleMode = mode
        player?.setVideoScalingMode(mode)
    }

    /**
     * Glide.with(this@MediaView) ties the request to this view's lifecycle. Both callbacks hide
     * the spinner, so for a video it disappears once the image loads, even before playback is
     * ready. Returning false lets Glide go on to set the drawable or handle the failure itself.
     */
    private fun android.widget.ImageView.addWhenDraw(str: String) {
        Glide.with(this@MediaView).load(str).addListener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?,
                target: Target<Drawable>?, isFirstResource: Boolean
            ): Boolean {
                progressBar.visibility = View.INVISIBLE
                return false
            }

            override fun onResourceReady(
                resource: Drawable?, model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                progressBar.visibility = View.INVISIBLE
                return false
            }
        }).into(this@addWhenDraw)
    }
}
