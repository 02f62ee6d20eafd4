/*
 * Builds music-track models from JSON and writes them back out as a flat JSONObject.
 * CreateAppleTracks walks an array and sends each element through CreateAppleTrack into
 * initWithApple. That method copies the JSON, adds title, artist and provider keys taken from the
 * nested attributes object, and passes the copy to setData, which reads id, title and preview_url.
 * The provider enum is kept private and goes out only through providerString, which parseProvider
 * maps back. generateDataDic emits the fields under the keys callers read.
 */
package android.groovo.videoeditor

import java.io.Serializable
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class BMTrack : Serializable {

    var trackId: String? = null
    var title: String? = null
    var preview_url: String? = null
    var thumbnail_url: String? = null
    var cover_image_url: String? = null
    var artist_name: String? = null
    var timestamp: String? = null
    var collect: Boolean = false
    var collectCount: Int? = 0
    var feedCount: Int? = 0
    var playCount: Int? = 0
    var categoriId: Int? = 0
    var categoryName: String? = null
    var startTime: Float? = 0F

    var track_entry: String? = null
    var isSilentTrack: Boolean = false

    private var provider: BMTrackProvider? = null

    /**
     * A null provider or UNKOWN both come out as "unknown". This is the string generateDataDic
     * writes, and parseProvider turns it back into the enum.
     */
    val providerString: String
        get() {
            if(this.provider != null) {
                when(this.provider!!) {
                    BMTrackProvider.APPLE -> {
                        return "apple"
                    }
                    BMTrackProvider.SPOTIFY -> {
                        return "spotify"
                    }
                    BMTrackProvider.DRADENO -> {
                        return "dradeno"
                    }
                    else -> {}
                }
            }
            return "unknown"
        }

    enum class BMTrackProvider {
        UNKOWN, APPLE, SPOTIFY, DRADENO
    }

    /**
     * jsonから主要情報のセット。
     * @param json Data用JSONオブジェクト
     */
    fun setData(json: JSONObject): BMTrack {

        //idの設定
        if (this.trackId == null) {
            // The id is taken from JSON only while trackId is still null, so an id set before this
            // call is kept.
            this.trackId = json.getString("id")
        }

        if (this.trackId == null) {
            this.trackId = UUID.randomUUID().toString()
        }

        //titleの設定
        this.title = json.getString("title")

        //preview_urlの設定
        this.preview_url = json.getString("preview_url")

        // An empty preview_url is stored as null, so an empty value and a missing one look the
        // same; generateDataDic turns null back into "".
        if(this.preview_url != null && this.preview_url!!.length == 0) {
            this.preview_url = null
        }

        this.thumbnail_url = this.cover_image_url

        return this
    }

    /**
     * Turns null into "". org.json's put removes a key when given null, so this keeps the key
     * present with an empty value.
     */
    fun SafeString(orgString: String?): String {
        var retString: String = ""
        if(orgString != null) {
            retString = orgString
        }
        return retString
    }


    fun initWithDradeno(json: JSONObject): BMTrack {

        var newJson: JSONObject = JSONObject(json.toString())

        return this
    }

    /** サイレントトラック作成 */
    fun initForSilentTrack(): BMTrack {
        // The "silent" marker reaches callers as track_entry in generateDataDic.
        this.isSilentTrack = true
        this.track_entry = "silent"
        return this
    }

    fun initWithApple(json: JSONObject): BMTrack {

        var newJson: JSONObject = JSONObject(json.toString())

        // Changes go to a copy, so the caller's JSON is left as it was. The copy still holds the
        // source's own "id", which is what setData reads.
        newJson.put("track_id", SafeString(json.getString("id")))

        val attributes = json.getJSONObject("attributes")

        // The attributes' "name" is stored under "title" because setData reads that key.
        newJson.put("title", if(attributes != null) attributes.getString("name") else null)
        newJson.put("artist_name", if(attributes != null) attributes.getString("artistName") else null)
        newJson.put("provider", "apple")

        this.setData(newJson)
        // Set here directly because setData never reads artist_name.
        this.artist_name = if(attributes != null) attributes.getString("artistName") else null
        this.provider = BMTrackProvider.APPLE

        return this
    }




    /**
     * For example "apple" gives APPLE, while null or any other string, such as "youtube", gives
     * UNKOWN.
     */
    fun parseProvider(provider:String?):BMTrackProvider {

        when(provider)
        {
            "dradeno" -> {
                return BMTrackProvider.DRADENO
            }
            "apple" -> {
                return BMTrackProvider.APPLE
            }
            "spotify" -> {
                return BMTrackProvider.SPOTIFY
            }
            else -> {}
        }

        return BMTrackProvider.UNKOWN
    }

    fun generateDataDic(): JSONObject {

        var data: JSONObject = JSONObject()

        // A null trackId or title leaves that key out, because org.json drops null values on put.
        data.put("track_id", this.trackId)
        data.put("provider", this.providerString)
        data.put("title", this.title)
        data.put("preview_url", SafeString(this.preview_url))

        data.put("artist_name", SafeString(this.artist_name))
        // Written as text: the default 0F gives "0.0", and null gives "null".
        data.put("track_time", this.startTime.toString())
        data.put("track_entry", SafeString(this.track_entry))

        return data
    }

    companion object {

        internal val TAG = BMTrack::class.java.simpleName

        /** アップルトラックを作成 */
        fun CreateAppleTrack(json:JSONObject): BMTrack {
            var newTrack = BMTrack().initWithApple(json)

            return newTrack
        }

        /**
         * A null array throws NullPointerException, and an empty one returns an empty list. An
         * element that is not a JSONObject, or that fails parsing, aborts the whole call.
         */
        fun CreateAppleTracks(jsonArray: JSONArray?): ArrayList<BMTrack>
        {
            val bmStickers = ArrayList<BMTrack>()

            if(jsonArray == null) {
                throw NullPointerException()
            }

            var length: Int = (jsonArray as JSONArray).length()

            var i: Int = 0
            while(i <= length -1) {
                var json: JSONObject = jsonArray.get(i) as JSONObject
                var track: BMTrack = BMTrack.CreateAppleTrack(json)

                bmStickers.add(track)

                i++
            }

            return bmStickers

        }

        fun CreateDradenoTrack(json:JSONObject): BMTrack
        {
            return BMTrack().initWithDradeno(json)
        }

        /**
         * Uses the same loop and null handling as CreateAppleTracks, but builds each element
         * through initWithDradeno.
         */
        fun CreateDradenoTracks(jsonArray: JSONArray?): ArrayList<BMTrack>
        {
            val bmStickers = ArrayList<BMTrack>()

            if(jsonArray == null) {
                throw NullPointerException()
            }

            var length: Int = (jsonArray as JSONArray).length()

            var i: Int = 0
            while(i <= length -1) {
                var json: JSONObject = jsonArray.get(i) as JSONObject
                var track: BMTrack = BMTrack.CreateDradenoTrack(json)

                bmStickers.add(track)

                i++
            }

            return bmStickers
        }
    }
}
