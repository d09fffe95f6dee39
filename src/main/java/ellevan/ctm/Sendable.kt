package ellevan.ctm

import com.zurrtum.create.catnip.data.Couple
import com.zurrtum.create.content.trains.graph.TrackEdge
import com.zurrtum.create.content.trains.graph.TrackNodeLocation
import com.zurrtum.create.content.trains.signal.SignalBoundary
import ellevan.ctm.model.DimensionLocation
import ellevan.ctm.model.Edge
import ellevan.ctm.model.Point
import ellevan.ctm.model.Signal
import kotlin.math.hypot

// Conversions from Create's track types to the model the map reads.

operator fun <T> Couple<T>.component1(): T = first

operator fun <T> Couple<T>.component2(): T = second

/** The locations the edge runs through, in order. */
val TrackEdge.path: List<TrackNodeLocation>
    get() = listOf(node1.location, node2.location)

/** The model edge: the first location's dimension, each location as a point. */
val List<TrackNodeLocation>.sendable: Edge
    get() = Edge(first().dimension, map { Point(it.x, it.y, it.z) })

/** The model signal, standing position blocks along the line from its edge's first location. */
val SignalBoundary.sendable: Signal
    get() {
        val (a, b) = edgeLocation
        val t = position / hypot(hypot(b.x - a.x, b.y - a.y), b.z - a.z)
        val at = Point(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t)
        return Signal(id.toString(), DimensionLocation(a.dimension, at), cachedStates.first.name, cachedStates.second.name)
    }
