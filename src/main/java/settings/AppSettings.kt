/*
 * Holds the allowed parameter names, or null when the answer had none.
 */
package settings

import org.json.JSONArray

class AppSettings(val allowedParamNames: JSONArray?)
