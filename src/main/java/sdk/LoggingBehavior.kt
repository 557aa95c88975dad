/*
 * Has one member, which is checked through AppIdProvider.isLoggingEnabled.
 */
package sdk

/** What the SDK's logging may include. */
enum class LoggingBehavior {
    INCLUDE_ACCESS_TOKENS,
}
