/*
 * Builds GraphRequests with the HTTP method fixed by the factory method; GET requests never carry
 * a body.
 */
package requests

import graph.GraphRequest

import org.json.JSONObject

object GraphRequestFactory {
    @JvmStatic
    fun createPostRequest(accessToken: String?, path: String, body: JSONObject?, callback: GraphRequest.Callback?) =
        GraphRequest(accessToken, path, body, "POST", callback)

    @JvmStatic
    fun createGetRequest(accessToken: String?, path: String, callback: GraphRequest.Callback?) =
        GraphRequest(accessToken, path, null, "GET", callback)
}
