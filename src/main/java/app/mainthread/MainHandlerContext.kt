/*
 * Pairs a Handler with a flag telling whether to invoke immediately.
 */
package app.mainthread

import android.os.Handler

class MainHandlerContext(val invokeImmediately: Boolean, val handler: Handler)
