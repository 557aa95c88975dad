package results

/** A failed result: the exception in place of the value. */
class ExceptionWrapper(@JvmField val exception: Throwable)
