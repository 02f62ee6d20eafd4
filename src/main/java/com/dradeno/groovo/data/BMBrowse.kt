/*
 * Holds one browse entry with its raw JSON. JSONObject is not Serializable, so the field is
 * transient and is serialized by hand as a string after the default fields.
 */
package com.dradeno.groovo.data

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import org.json.JSONObject

data class BMBrowse(@Transient var json: JSONObject) : Serializable {

    var id: String? = null
    var thumbnail_url: String? = null
    var title: String? = null
    var count: Int? = 0

    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        out.writeObject(json.toString())
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        // Reads back in the same order writeObject wrote.
        json = JSONObject(input.readObject() as String)
    }
}
