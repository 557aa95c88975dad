/*
 * An empty class with no members and no state.
 */
package tasks

class LoggerConfig
