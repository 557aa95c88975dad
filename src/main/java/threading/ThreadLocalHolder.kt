/*
 * Every kind other than 2 starts each thread with null.
 */
package threading

import java.util.Random

/** A per-thread value; kind 2 starts each thread with a new Random. */
class ThreadLocalHolder(private val kind: Int) : ThreadLocal<Any?>() {
    override fun initialValue(): Any? = if (kind == 2) Random() else null
}
