// Stand-in for Create, which no registry serves: only what the mod calls.
package com.zurrtum.create.content.trains.signal

import com.zurrtum.create.catnip.data.Couple
import com.zurrtum.create.content.trains.graph.TrackNodeLocation
import java.util.UUID

/**
 * A point [position] blocks along the edge from the first of [edgeLocation] to the second.
 */
open class TrackEdgePoint(val id: UUID, val edgeLocation: Couple<TrackNodeLocation>, val position: Double)

/**
 * A signal, with its state for each direction; the host changes [cachedStates].
 */
class SignalBoundary(
    id: UUID,
    edgeLocation: Couple<TrackNodeLocation>,
    position: Double,
    var cachedStates: Couple<SignalBlockEntity.SignalState>,
) : TrackEdgePoint(id, edgeLocation, position)

/**
 * Holds the states a signal can show.
 */
class SignalBlockEntity {
    enum class SignalState { RED, YELLOW, GREEN, INVALID }
}
