package com.dradeno.groovo.data

import java.io.Serializable
import org.json.JSONObject

/**
 * As a data class, equals, hashCode and copy use only json. The body properties are ignored.
 */
data class BMBrowse(var json: JSONObject) : Serializable {

    var id: String? = null
    var thumbnail_url: String? = null
    var title: String? = null
    var count: Int? = 0
}
