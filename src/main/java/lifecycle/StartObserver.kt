/*
 * An empty marker interface.
 */
package lifecycle

interface StartObserver
