// Stand-in for Create, which no registry serves: only what the mod calls.
package com.zurrtum.create

import com.zurrtum.create.content.trains.entity.Train
import com.zurrtum.create.content.trains.graph.TrackGraph
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Create's global state; the host fills [RAILWAYS].
 */
object Create {
    val RAILWAYS = Railways()

    /**
     * Every track network and every train, by id.
     */
    class Railways {
        val trackNetworks: MutableMap<UUID, TrackGraph> = ConcurrentHashMap()
        val trains: MutableMap<UUID, Train> = ConcurrentHashMap()
    }
}
