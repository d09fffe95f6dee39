// Stand-in for Create, which no registry serves: only what the mod calls.
package com.zurrtum.create.content.trains.entity

import com.zurrtum.create.catnip.data.Couple
import com.zurrtum.create.content.trains.graph.TrackGraph
import com.zurrtum.create.content.trains.graph.TrackNode
import com.zurrtum.create.content.trains.schedule.ScheduleRuntime
import com.zurrtum.create.content.trains.station.GlobalStation
import java.util.UUID

/**
 * A train on [graph], if it is on track, running its schedule.
 */
class Train(val id: UUID, val graph: TrackGraph?, val navigation: Navigation, val runtime: ScheduleRuntime)

/**
 * Where the train is heading, and the node pairs it will pass through on the way.
 */
class Navigation(val destination: GlobalStation?, private val currentPath: List<Couple<TrackNode>> = emptyList())
