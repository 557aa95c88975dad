/*
 * Holds process-wide settings shared by the request, upload and report code. The fields are
 * volatile, so values set on the main thread are seen by background threads. getAppId and
 * getApplicationContext throw IllegalStateException until MainActivity has set their fields.
 */
package sdk

import android.content.Context

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The app's id, context, background executor and graph server setting. */
object AppIdProvider {
    @JvmField
    val lock = Any()

    @JvmField
    @Volatile
    var context: Context? = null

    @JvmField
    @Volatile
    var applicationId: String? = null

    /** The graph server's base URL, for example "http://127.0.0.1:8080"; while null nothing is sent. */
    @JvmField
    @Volatile
    var graphBaseUrl: String? = null

    @JvmField
    @Volatile
    var executor: Executor = Executors.newCachedThreadPool()

    /**
     * This set is a plain HashSet; isLoggingEnabled reads it while holding lock.
     */
    @JvmField
    val loggingBehaviors = HashSet<LoggingBehavior>()

    @JvmStatic
    fun getAppId(): String = applicationId ?: throw IllegalStateException("No application id set")

    @JvmStatic
    fun getApplicationContext(): Context = context ?: throw IllegalStateException("No context set")

    @JvmStatic
    fun getExecutor(): Executor = executor

    @JvmStatic
    fun isLoggingEnabled(flag: LoggingBehavior): Boolean = synchronized(lock) { flag in loggingBehaviors }
}
