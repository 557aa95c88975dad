/*
 * An abstract source of a java.util.Random, supplied by subclasses.
 */
package app.random

import java.util.Random

abstract class RandomBase {
    abstract fun getRandom(): Random
}
