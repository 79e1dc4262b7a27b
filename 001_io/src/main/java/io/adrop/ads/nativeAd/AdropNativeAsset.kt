/*
 * Holds a native ad asset's data; its private constructor stops code outside the class from
 * creating instances.
 */
package io.adrop.ads.nativeAd

class AdropNativeAsset private constructor(
    val id : String,
    val asset : String,
    val creative : String,
    val cover : String,
    val type : String,
    val isVideo : Boolean,
){
    companion object {
        /**
         * Java sees this list as a static field.
         */
        @JvmField
        val VIDEO_EXTENSIONS = listOf(
            ".mp4", ".m3u8"
        )
    }
}
