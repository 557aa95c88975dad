/*
 * Strips bundle keys that are not on an allow-list loaded from remote app settings.
 * loadAllowedParams fills allowedParams from the settings' allowedParamNames. When that array is
 * missing, empty or unreadable, it uses lazily built defaults instead. filterBundle then removes
 * every other key in place, but only while enabled is true. Each entry point returns early when
 * CrashReporter.isCrashing says so, and it routes throwables to CrashReporter instead of throwing
 * them.
 */
package app.params

import reporter.CrashReporter
import sdk.AppIdProvider
import settings.AppSettingsManager

import android.os.Bundle

/** Filters disallowed parameters based on remote settings. */
object ParameterFilter {
    @JvmField
    var enabled: Boolean = false

    @JvmField
    var allowedParams: HashSet<String>? = null

    private val defaultAllowedParams: Lazy<Any> =
        lazy(ParameterDefaults.allowedParamsInitializer)

    @JvmStatic
    fun filterBundle(bundle: Bundle?) {
        if (CrashReporter.isCrashing(ParameterFilter::class.java)) return
        try {
            if (!enabled) return
            if (bundle == null || bundle.isEmpty) return
            // A null list means no filtering: the bundle is left unchanged and gets no marker.
            if (allowedParams == null) return
            // Keys are collected first so the bundle is not modified while its key set is being
            // iterated.
            val keysToRemove = ArrayList<String>()
            for (key in bundle.keySet()) {
                if (allowedParams!!.contains(key).not()) {
                    keysToRemove.add(key)
                }
            }
            for (key in keysToRemove) {
                bundle.remove(key)
            }
            // Written after the removal pass, so this marker stays even when "pm" is not allowed.
            bundle.putString("pm", "1")
        } catch (t: Throwable) {
            CrashReporter.handleThrowable(ParameterFilter::class.java, t)
        }
    }

    fun loadAllowedParams() {
        if (CrashReporter.isCrashing(this)) return
        try {
            val settings =
                AppSettingsManager.querySettings(AppIdProvider.getAppId(), false) ?: return
            val paramsArray = settings.allowedParamNames

            var parsed: HashSet<String>? = null
            // For example, ["a","b"] becomes {"a","b"}. If any getString call throws, the whole
            // partial set is dropped.
            if (CrashReporter.isCrashing(this).not() && paramsArray != null && paramsArray.length() != 0) {
                try {
                    parsed = HashSet()
                    val n = paramsArray.length()
                    var i = 0
                    while (i < n) {
                        parsed.add(paramsArray.getString(i))
                        i++
                    }
                } catch (t: Throwable) {
                    CrashReporter.handleThrowable(this, t)
                    parsed = null
                }
            } else {
                parsed = null
            }

            if (parsed == null) {
                if (CrashReporter.isCrashing(this).not()) {
                    try {
                        // The defaults are built once, on first use. If the initializer or the
                        // cast fails, parsed stays null, and that turns filtering off.
                        parsed = defaultAllowedParams.value as HashSet<String>
                    } catch (t: Throwable) {
                        CrashReporter.handleThrowable(this, t)
                    }
                }
            }
            allowedParams = parsed
        } catch (t: Throwable) {
            CrashReporter.handleThrowable(this, t)
        }
    }
}
