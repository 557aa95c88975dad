/*
 * Holds the URL of an endpoint.
 */
package http

import java.net.URL

class Endpoint(val url: URL)
