/*
 * Holds an ordered list of requests that may contain null; RequestQueue.validate refuses such
 * batches.
 */
package graph

class RequestBatch(val requests: List<GraphRequest?>)
