/*
 * Turns JSON into sticker packs with Gson, which maps JSON keys directly onto the same-named
 * fields. A single pack gets its product_id copied onto every sticker. The array version builds
 * each pack on its own and skips those that fail, so one bad entry does not lose the rest.
 */
package com.dradeno.groovo.data

import android.glmediakit.glimage.sticker.BMSticker
import com.google.gson.Gson
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class BMStickerPack : Serializable {

    enum class BMStickerPackType {
        None,
        Dradeno,
        Recent,
        All,
        Giphy_Trend,
        Giphy_Search,
    }

    var id: Int? = 0

    var sourceType: BMStickerPackType = BMStickerPackType.None

    var product_id: String? = null
    var title: String? = null
    var stickers: ArrayList<BMSticker>? = null
    var active_icon_url: String? = null
    var inactive_icon_url: String? = null

    var is_new: Int? = 0

    companion object {
        internal val TAG = BMStickerPack::class.java.simpleName

        internal val gson = Gson()

        fun CreateStickerPack(json:JSONObject): BMStickerPack
        {
            // The JSON is turned into a string and parsed again by Gson, so field names such as
            // product_id must match the JSON keys exactly.
            var newPack = gson.fromJson(json.toString(), BMStickerPack::class.java)

            // The product id is copied only when it is non-empty. In that case stickers must be
            // present, or the !! throws, which CreateStickerPacks catches.
            if(newPack.product_id != null) {
                val newPackId = newPack!!.product_id
                if (newPackId !!.length > 0) {
                    for(sticker in newPack.stickers!!) {
                        sticker.product_id = newPack!!.product_id
                    }
                }
            }

            return newPack!!
        }

        fun CreateStickerPacks(jsonArray: JSONArray): ArrayList<BMStickerPack>
        {
            val stickerPacks = ArrayList<BMStickerPack>()

            val length: Int = jsonArray.length()

            var i: Int = 0
            while(i <= length -1) {

                // Each failure is printed and that element is skipped, so the result can be
                // shorter than the input.
                try {
                    var json: JSONObject = jsonArray.getJSONObject(i) as JSONObject
                    var stickerPack: BMStickerPack = CreateStickerPack(json)

                    stickerPacks.add(stickerPack)
                } catch (e: Exception) {
                    e.printStackTrace() }


                i++
            }
            return stickerPacks
        }
    }
}
