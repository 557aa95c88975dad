/*
 * getRandom casts whatever randomHolder returns to Random; the holder is created once per
 * provider.
 */
package app.random

import threading.ThreadLocalHolder

import java.util.Random

/** Supplies a per-thread [Random] instance. */
class RandomProvider : RandomBase() {
    private val randomHolder: ThreadLocalHolder = ThreadLocalHolder(2)

    override fun getRandom(): Random = randomHolder.get() as Random
}
