/*
 * Caches settings per app id in a concurrent map.
 */
package settings

import requests.GraphRequestFactory

import java.util.concurrent.ConcurrentHashMap

/** Each app's settings, fetched once from the graph server ("<app id>") and kept. */
object AppSettingsManager {
    private val settings = ConcurrentHashMap<String, AppSettings>()

    @JvmStatic
    fun querySettings(appId: String, forceRequery: Boolean): AppSettings? {
        if (!forceRequery) settings[appId]?.let { return it }
        // A failed request returns null and caches nothing, so the next call asks again;
        // forceRequery skips the cache but still overwrites it.
        val answer = GraphRequestFactory.createGetRequest(null, appId, null).execute() ?: return null
        return AppSettings(answer.optJSONArray("allowed_param_names")).also { settings[appId] = it }
    }
}
