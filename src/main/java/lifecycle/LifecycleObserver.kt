/*
 * A marker interface with no members.
 */
package lifecycle

interface LifecycleObserver
