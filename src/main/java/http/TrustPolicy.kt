package http

/** Without a [chainCleaner] peer chains are taken as sent. */
class TrustPolicy(val chainCleaner: ChainCleaner?)
