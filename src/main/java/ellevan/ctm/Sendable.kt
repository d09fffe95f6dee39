package ellevan.ctm

import com.zurrtum.create.catnip.data.Couple
import com.zurrtum.create.content.trains.graph.TrackEdge
import com.zurrtum.create.content.trains.graph.TrackNodeLocation
import ellevan.ctm.model.Edge
import ellevan.ctm.model.Point

// Conversions from Create's track types to the model the map reads.

operator fun <T> Couple<T>.component1(): T = first

operator fun <T> Couple<T>.component2(): T = second

/** The locations the edge runs through, in order. */
val TrackEdge.path: List<TrackNodeLocation>
    get() = listOf(node1.location, node2.location)

/** The model edge: the first location's dimension, each location as a point. */
val List<TrackNodeLocation>.sendable: Edge
    get() = Edge(first().dimension, map { Point(it.x, it.y, it.z) })
