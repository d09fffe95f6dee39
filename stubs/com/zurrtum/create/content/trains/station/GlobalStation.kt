// Stand-in for Create, which no registry serves: only what the mod calls.
package com.zurrtum.create.content.trains.station

import com.zurrtum.create.catnip.data.Couple
import com.zurrtum.create.content.trains.graph.TrackNodeLocation
import com.zurrtum.create.content.trains.signal.TrackEdgePoint
import java.util.UUID

/**
 * A named station on the track.
 */
class GlobalStation(val name: String, edgeLocation: Couple<TrackNodeLocation>, position: Double) :
    TrackEdgePoint(UUID.randomUUID(), edgeLocation, position)
