/*
 * Keeps only url; width and height are constructor parameters that are not stored.
 */
package app.model

class MediaUrl(width:Int, height:Int,val url:String) {
}
