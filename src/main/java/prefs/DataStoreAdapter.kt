/*
 * Holds the ValueStore that it adapts.
 */
package prefs

import store.ValueStore

class DataStoreAdapter(val store: ValueStore)
