/*
 * Immutable value holding an image's width, height and URL, compared by all three.
 */
package app.model

data class Image(val width:Int,val height:Int,val url:String)
