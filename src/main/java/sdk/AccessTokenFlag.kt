package sdk

/** What the SDK's logging may include. */
enum class AccessTokenFlag {
    INCLUDE_ACCESS_TOKENS,
}
