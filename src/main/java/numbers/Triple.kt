/*
 * Three Long values, named high, middle and low.
 */
package numbers

class Triple(val high: Long, val middle: Long, val low: Long)
