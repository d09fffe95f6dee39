// Stand-in for Create, which no registry serves: only what the mod calls, and what the host needs.
package com.zurrtum.create.content.trains.graph

import com.zurrtum.create.content.trains.signal.SignalBoundary
import com.zurrtum.create.content.trains.signal.TrackEdgePoint
import com.zurrtum.create.content.trains.station.GlobalStation
import kotlin.math.hypot

/**
 * A point in a dimension where track can end or join.
 */
data class TrackNodeLocation(val x: Double, val y: Double, val z: Double, val dimension: String)

/**
 * A node of the graph at [location].
 */
class TrackNode(val location: TrackNodeLocation)

/**
 * Track from [node1] to [node2]; [length] is the straight distance between them.
 */
class TrackEdge(val node1: TrackNode, val node2: TrackNode, val isInterDimensional: Boolean = false) {
    val length: Double
        get() = node1.location.let { a ->
            node2.location.let { b -> hypot(hypot(b.x - a.x, b.y - a.y), b.z - a.z) }
        }
}

/**
 * A kind of point on the track, naming the class its points have.
 */
class EdgePointType<T : TrackEdgePoint>(val type: Class<T>) {
    companion object {
        val SIGNAL = EdgePointType(SignalBoundary::class.java)
        val STATION = EdgePointType(GlobalStation::class.java)
    }
}

/**
 * One connected network: nodes, the edges between them and the points on them.
 */
class TrackGraph {
    private val nodes = HashMap<TrackNodeLocation, TrackNode>()
    private val connections = HashMap<TrackNode, MutableMap<TrackNode, TrackEdge>>()
    private val points = ArrayList<TrackEdgePoint>()

    /** Changes with every change to the graph. */
    var checksum = 0
        private set

    fun getConnectionsFrom(node: TrackNode): Map<TrackNode, TrackEdge>? = connections[node]

    fun locateNode(location: TrackNodeLocation): TrackNode? = nodes[location]

    fun <T : TrackEdgePoint> getPoints(type: EdgePointType<T>): List<T> = points.filterIsInstance(type.type)

    /** Lays track between [a] and [b], an edge each way, adding their nodes if new. */
    fun connect(a: TrackNodeLocation, b: TrackNodeLocation, interDimensional: Boolean = false) {
        val nodeA = nodes.getOrPut(a) { TrackNode(a) }
        val nodeB = nodes.getOrPut(b) { TrackNode(b) }
        connections.getOrPut(nodeA) { HashMap() }[nodeB] = TrackEdge(nodeA, nodeB, interDimensional)
        connections.getOrPut(nodeB) { HashMap() }[nodeA] = TrackEdge(nodeB, nodeA, interDimensional)
        checksum++
    }

    fun addPoint(point: TrackEdgePoint) {
        points.add(point)
        checksum++
    }
}
