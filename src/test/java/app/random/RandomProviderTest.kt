/*
 * Checks that RandomProvider keeps one Random per thread: repeated calls on one thread give the
 * same object, and another thread gets a different one.
 */
package app.random

import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import java.util.Random

class RandomProviderTest {
    @Test
    fun eachThreadKeepsItsOwnRandom() {
        val provider = RandomProvider()
        val mine = provider.getRandom()
        var other: Random? = null
        Thread { other = provider.getRandom() }.apply { start() }.join()
        assertSame(mine, provider.getRandom())
        assertNotSame(mine, other)
    }
}
