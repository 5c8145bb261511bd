package app.adapter

import g.l.a.i_2
import g.l.a.q

import app.model.Media

internal class MediaPagerAdapter(
    fragmentManager: i_2,
    medias: List<Media>
) : q(fragmentManager) {
    /**
     * The page count always equals the size of the list given at construction.
     */
    private val medias: List<Media>
    override fun getCount(): Int {
        return medias.size
    }

    init {
        this.medias = medias
    }
}
