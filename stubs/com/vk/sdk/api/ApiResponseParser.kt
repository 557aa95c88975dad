// Stand-in for the VK SDK's response parser interface: turns a JSON answer into a value.
package com.vk.sdk.api

import com.google.gson.Gson
import com.google.gson.JsonElement

interface ApiResponseParser<T> {
    fun parseResponse(json: JsonElement): T

    companion object {
        /**
         * This gives Gson's untyped maps, lists, doubles and strings, where the SDK parses into
         * typed response models.
         */
        fun plain(json: JsonElement): Any = Gson().fromJson(json, Any::class.java)
    }
}
