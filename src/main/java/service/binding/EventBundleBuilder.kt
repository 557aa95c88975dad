/*
 * Packs an event into the bundle that the companion app's service reads.
 */
package service.binding

import android.os.Bundle

import org.json.JSONArray

object EventBundleBuilder {
    /** The bundle the companion app's service takes, or null when there is nothing to send. */
    fun build(event: ServiceEvent?, applicationId: String?, events: List<*>?): Bundle? {
        if (event == null || (event == ServiceEvent.CUSTOM_EVENTS && events.isNullOrEmpty())) return null
        return Bundle().apply {
            putString("event", event.name)
            putString("app_id", applicationId)
            // The events are serialized to a JSON array string; with a null list the key is left
            // out, e.g. for APP_INSTALL.
            events?.let { putString("events", JSONArray(it).toString()) }
        }
    }
}
