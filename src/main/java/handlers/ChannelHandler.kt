/*
 * A marker interface with no members.
 */
package handlers

interface ChannelHandler
