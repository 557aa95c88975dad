// Stand-in for the VK SDK's board methods' parsers: each turns a JSON answer into plain values.
package com.vk.sdk.api.board

import com.google.gson.JsonElement
import com.vk.sdk.api.ApiResponseParser.Companion.plain

object BoardService {
    fun a(json: JsonElement) = plain(json)
    fun b(json: JsonElement) = plain(json)
    fun c(json: JsonElement) = plain(json)
    fun e(json: JsonElement) = plain(json)
    fun f(json: JsonElement) = plain(json)
    fun g(json: JsonElement) = plain(json)
    fun j(json: JsonElement) = plain(json)
    fun k(json: JsonElement) = plain(json)
    fun l(json: JsonElement) = plain(json)
    fun m(json: JsonElement) = plain(json)
    fun n(json: JsonElement) = plain(json)
    fun o(json: JsonElement) = plain(json)
}
