package graph

class RequestBatch(val requests: List<GraphConstants?>)
