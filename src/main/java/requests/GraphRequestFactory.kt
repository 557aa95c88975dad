package requests

import graph.GraphConstants

import org.json.JSONObject

object GraphRequestFactory {
    @JvmStatic
    fun createPostRequest(accessToken: String?, path: String, body: JSONObject?, callback: GraphConstants.Callback?) =
        GraphConstants(accessToken, path, body, "POST", callback)

    @JvmStatic
    fun createGetRequest(accessToken: String?, path: String, callback: GraphConstants.Callback?) =
        GraphConstants(accessToken, path, null, "GET", callback)
}
