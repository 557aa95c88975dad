/*
 * A marker interface; it declares nothing.
 */
package lifecycle

interface ResumeObserver
