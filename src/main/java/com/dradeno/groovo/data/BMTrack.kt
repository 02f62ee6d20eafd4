/*
 * Holds one music track's metadata and builds it from provider JSON. The companion factories
 * create an empty instance and call initWithApple or initWithDradeno, which copy the input,
 * reshape provider-specific keys into one common key set and pass the copy to setData, which fills
 * the fields. generateDataDic writes a subset back to JSON, using empty strings for nulls.
 * getFilePath asks BMResourceManager for a local path and returns it only when that file exists.
 */
package com.dradeno.groovo.data

import com.dradeno.groovo.manager.BMResourceManager
import com.dradeno.groovo.utils.BMUtils
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BMTrack : Serializable {
    enum class BMTrackProvider {
        UNKOWN,
        APPLE,
        SPOTIFY,
        DRADENO
    }

    /**
     * Written only in setData through parseProvider and read through providerString, so it stays
     * null on a silent track.
     */
    private var provider: BMTrackProvider? = null
    var track_id: String? = null
    var title: String? = null
    var preview_url: String? = null
    var artist_name: String? = null
    var cover_image_url: String? = null
    var thumbnail_url: String? = null
    var timestamp: String? = null
    var collect = false
    var feedCount: Int? = 0
    /**
     * The 0 defaults hold only until setData runs, which sets both counts to null when the JSON
     * has no "total" object.
     */
    var collectCount: Int? = 0
    var playCount: Int? = 0
    var categoriId: Int? = 0
    var categoryName: String? = null

    // track single music start time
    var startTime: Float? = 0f
    /**
     * Set only by initForSilentTrack, which skips setData, so such a track keeps a null track_id
     * and emits "" for it in generateDataDic.
     */
    var isSilentTrack = false

    // track entry
    var track_entry: String? = null

    var featured = false

    // atrack info
    var atrack_id: String? = null
    var spotify_url: String? = null
    var apple_url: String? = null
    var soundcloud_url: String? = null
    var is_my_track = false

    constructor() {
    }

    /**
     * A null or UNKOWN provider gives "unknown", and parseProvider maps each of these strings back
     * to the same enum value.
     */
    val providerString: String
        get() {
            when (provider) {
                BMTrackProvider.SPOTIFY -> {
                    return "spotify"
                }
                BMTrackProvider.APPLE -> {
                    return "apple"
                }
                BMTrackProvider.DRADENO -> {
                    return "dradeno"
                }
                else -> return "unknown"
            }
        }

    /**
     * track_id falls back from "track_id" to "id" and then to a random UUID, so every track that
     * passes through here has an id. title and preview_url use getString, which throws
     * JSONException when the key is absent, so callers must put both keys.
     */
    @Throws(JSONException::class)
    fun setData(jsonObject: JSONObject): BMTrack {
        provider = parseProvider(BMUtils.getString(jsonObject, "provider"))
        track_id = BMUtils.getString(jsonObject, "track_id")
        if (track_id == null && jsonObject.has("id")) {
            track_id = jsonObject.getString("id")
        }
        if (track_id == null) {
            track_id = UUID.randomUUID().toString()
        }
        title = jsonObject.getString("title")
        preview_url = jsonObject.getString("preview_url")
        // An empty preview_url becomes null, so SafeString("") written by the init methods reads
        // back as null and getTrackExtension returns null.
        if (preview_url != null && preview_url!!.length == 0) {
            preview_url = null
        }
        artist_name = BMUtils.getString(jsonObject, "artist_name")
        cover_image_url = BMUtils.getString(jsonObject, "cover_image_url")
        // thumbnail_url always mirrors cover_image_url, which is why generateDataDic can emit
        // thumbnail_url alone.
        thumbnail_url = cover_image_url
        timestamp = BMUtils.getString(jsonObject, "timestamp")
        collect = BMUtils.getBoolean(jsonObject, "collect")
        feedCount = BMUtils.getInt(jsonObject, "feed_count")
        val totalObject = BMUtils.getJSONObject(jsonObject, "total")
        // When "total" is present, getInt throws if either count key is missing.
        collectCount = if (totalObject != null) totalObject.getInt("collect_count") else null
        playCount = if (totalObject != null) totalObject.getInt("play_count") else null
        categoriId = BMUtils.getInt(jsonObject, "category_id")
        categoryName = BMUtils.getString(jsonObject, "category_name")
        atrack_id = BMUtils.getString(jsonObject, "atrack_id")
        spotify_url = BMUtils.getString(jsonObject, "spotify_url")
        apple_url = BMUtils.getString(jsonObject, "apple_url")
        soundcloud_url = BMUtils.getString(jsonObject, "soundcloud_url")
        is_my_track = BMUtils.getBoolean(jsonObject, "is_my_track")
        return this
    }

    @Throws(JSONException::class)
    fun initWithDradeno(trackObject: JSONObject): BMTrack {
        // Copying through toString and reparsing leaves the caller's object unchanged and carries
        // over keys not rewritten here, including "provider".
        val dicInfo = JSONObject(trackObject.toString())
        dicInfo.put("title", SafeString(BMUtils.getString(trackObject, "title")))
        dicInfo.put("preview_url", SafeString(BMUtils.getString(trackObject, "preview_url")))
        val thumbnailUrl = BMUtils.getString(trackObject, "thumbnail_url")
        // Without a thumbnail_url, any cover_image_url already in the input is kept.
        if (thumbnailUrl != null) dicInfo.put(
            "cover_image_url",
            thumbnailUrl
        )
        dicInfo.put("artist_name", BMUtils.getString(trackObject, "artist_name"))
        return setData(dicInfo)
    }

    fun initForSilentTrack(): BMTrack {
        isSilentTrack = true
        track_entry = "silent"
        return this
    }

    @Throws(JSONException::class)
    fun initWithApple(trackObject: JSONObject): BMTrack {
        val dicInfo = JSONObject(trackObject.toString())
        // Apple's "id" becomes track_id, and getString throws when it is absent.
        dicInfo.put("track_id", SafeString(trackObject.getString("id")))
        val attributeObject = trackObject.getJSONObject("attributes")
        dicInfo.put("title", if (attributeObject != null) attributeObject.getString("name") as String else null as String?)
        val previewObject = BMUtils.getJSONArray(attributeObject, "previews")
        if (previewObject != null) {
            // Only the first preview entry is used.
            val firstItem = previewObject.getJSONObject(0)
            dicInfo.put("preview_url", if (firstItem != null) firstItem.getString("url") as String else null as String?)
        } else {
            dicInfo.put("preview_url", SafeString(null))
        }

        // prepare for image url 100x100
        val artworkObject = BMUtils.getJSONObject(attributeObject, "artwork")
        var imageUrl = if (artworkObject != null) artworkObject.getString("url") as String else null as String?
        if (imageUrl is String) {
            // The artwork URL is a template, so ".../{w}x{h}bb.jpg" becomes ".../100x100bb.jpg".
            imageUrl = (imageUrl as String?)!!.replace("{w}", "100").replace("{h}", "100")
        }
        dicInfo.put("cover_image_url", SafeString(imageUrl))
        dicInfo.put("artist_name", if (attributeObject != null) attributeObject.getString("artistName") as String else null as String?)
        // The provider is forced to "apple" whatever the input held.
        dicInfo.put("provider", "apple")
        return setData(dicInfo)
    }

    fun parseProvider(st: String?): BMTrackProvider {
        // Matching ignores case, so "Spotify" gives SPOTIFY, and a null or unmatched string gives
        // UNKOWN.
        when (st?.toLowerCase()) {
            "spotify" -> {
                return BMTrackProvider.SPOTIFY
            }
            "apple" -> {
                return BMTrackProvider.APPLE
            }
            "dradeno" -> {
                return BMTrackProvider.DRADENO
            }
            else -> return BMTrackProvider.UNKOWN
        }
    }

    /**
     * The keys differ from setData's input: the cover goes out as thumbnail_url and startTime as
     * track_time, for example "0.0" for the default 0f.
     */
    fun generateDataDic(): JSONObject {
        val dicInfo = JSONObject()
        dicInfo.put("track_id", SafeString(track_id))
        dicInfo.put("provider", SafeString(providerString))
        dicInfo.put("title", SafeString(title))
        dicInfo.put("preview_url", SafeString(preview_url))
        dicInfo.put("artist_name", SafeString(artist_name))
        dicInfo.put("thumbnail_url", SafeString(thumbnail_url))
        dicInfo.put("track_time", SafeString(startTime.toString()))
        dicInfo.put("track_entry", SafeString(track_entry))
        return dicInfo
    }

    fun SafeString(st: String?): String {
        return st ?: ""
    }

    /**
     * A null preview_url gives null. An extension longer than three characters keeps its last
     * three, lowercased. A three-character one such as "MP3" is returned unchanged, and a null or
     * empty one gives "mp3".
     */
    fun getTrackExtension(): String? {
        if (preview_url == null) return null
        var ex: String? = BMUtils.getFileExtension(preview_url)
        if (ex != null && ex.length > 3) {
            ex = ex.substring(ex.length - 3)
            ex = ex.toLowerCase()
            return ex
        } else {
            if (ex == null || ex.length == 0) return "mp3"
            return ex
        }
    }

    fun getDisplayTrackInfo(): String? {
        var strDisplay: String? = null
        // The two parts are joined as "Title - Artist". A null artist_name appears as "null", and
        // a null title makes the result null.
        if (title != null) strDisplay = title + " - " + artist_name
        return strDisplay
    }

    fun getFilePath(): String? {
        val filePath = BMResourceManager.getInstance().getPath(this)
        val file = File(filePath)
        // The path is returned only when the file is already on disk, so null also means "not
        // downloaded".
        return if (file.exists()) filePath else null
    }

    companion object {
        internal val TAG = BMTrack::class.java.simpleName

        @Throws(JSONException::class)
        fun CreateAppleTrack(trackObject: JSONObject): BMTrack {
            val track = BMTrack()
            return track.initWithApple(trackObject)
        }

        @Throws(JSONException::class)
        fun CreateAppleTracks(tracks: JSONArray?): ArrayList<BMTrack> {
            val result = ArrayList<BMTrack>()
            var i = 0
            while (i < tracks!!.length()) {
                result.add(CreateAppleTrack(tracks[i] as JSONObject))
                ++i
            }
            return result
        }

        @Throws(JSONException::class)
        fun CreateDradenoTrack(trackObject: JSONObject): BMTrack {
            val track = BMTrack()
            return track.initWithDradeno(trackObject)
        }

        @Throws(JSONException::class)
        fun CreateDradenoTracks(tracks: JSONArray?): ArrayList<BMTrack> {
            val result = ArrayList<BMTrack>()
            var i = 0
            while (i < tracks!!.length()) {
                result.add(CreateDradenoTrack(tracks[i] as JSONObject))
                ++i
            }
            return result
        }
    }
}
