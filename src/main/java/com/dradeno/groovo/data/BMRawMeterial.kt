/*
 * Describes one media item (image, video or gif) with its size, URLs, tags and duration, and
 * derives its media kind and thumbnail color on demand.
 */
package com.dradeno.groovo.data

import com.dradeno.groovo.ui.BMUIUtils
import java.io.Serializable

class BMRawMeterial : Serializable {

    enum class BMRawMeterialType {
        None,
        Image,
        Video,
        Gif,
    }

    var id: Int = 0
    var type: String? = null
    var rmType: BMRawMeterialType = BMRawMeterialType.None
    var width: Float = 0.0F
    var height: Float = 0.0F

    var thumbnail_url: String? = null
    var source_url: String? = null
    var animatio_url: String? = null

    var color: String? = null

    var tags: ArrayList<String>? = null

    var duration: Float = 0.0F

    /**
     * Worked out from the type string on every access, separate from the stored rmType. For
     * example "video" gives Video, while null or an unknown value gives None.
     */
    val mediaType: BMRawMeterialType
    get() {

        if(type != null) {
            when (type) {
                "image" -> {
                    return BMRawMeterialType.Image
                }

                "video" -> {
                    return BMRawMeterialType.Video
                }

                "gif" -> {
                    return BMRawMeterialType.Gif
                }

            }
        }
        return BMRawMeterialType.None
    }

    /**
     * Parses the stored color through BMUIUtils.getColor, or falls back to
     * BMUIUtils.getRandomColor when there is none.
     */
    val thumbnailColor: Int get() {

        if (this.color != null) {
            return BMUIUtils.getColor(this.color as String)
        } else {
            return BMUIUtils.getRandomColor()
        }
    }

    companion object {
        internal val TAG = BMRawMeterial::class.java.simpleName
    }
}
