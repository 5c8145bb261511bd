/*
 * Only type is kept from the constructor; id and timestamp are not stored.
 */
package app.model

class Media(id:String,val type:Int,timestamp:Long){
    lateinit var imageVersions:List<Image>
    lateinit var thumbnails:List<MediaUrl>
}
