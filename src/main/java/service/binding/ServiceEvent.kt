/*
 * Each name is sent as the event string by EventBundleBuilder.
 */
package service.binding

/** The kinds of event the companion app's service takes. */
enum class ServiceEvent {
    APP_INSTALL,
    CUSTOM_EVENTS,
}
