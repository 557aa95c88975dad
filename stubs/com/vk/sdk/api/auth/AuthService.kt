// Stand-in for the VK SDK's auth methods' parsers: each turns a JSON answer into plain values.
package com.vk.sdk.api.auth

import com.google.gson.JsonElement
import com.vk.sdk.api.ApiResponseParser.Companion.plain

object AuthService {
    fun a(json: JsonElement) = plain(json)
}
