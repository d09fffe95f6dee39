/*
 * Builds railways on an eight-node square loop and checks TrainRouting's schedules and routes
 * against expected model values. Every train built here heads for Bravo along nodes 1 to 3,
 * whatever its schedule. The top-level helpers are shared with ServerTest.
 */
package ellevan.ctm

import com.zurrtum.create.catnip.data.Couple
import com.zurrtum.create.content.trains.entity.Navigation
import com.zurrtum.create.content.trains.entity.Train
import com.zurrtum.create.content.trains.graph.EdgePointType
import com.zurrtum.create.content.trains.graph.TrackGraph
import com.zurrtum.create.content.trains.graph.TrackNodeLocation
import com.zurrtum.create.content.trains.schedule.Schedule
import com.zurrtum.create.content.trains.schedule.ScheduleEntry
import com.zurrtum.create.content.trains.schedule.ScheduleRuntime
import com.zurrtum.create.content.trains.schedule.destination.DestinationInstruction
import com.zurrtum.create.content.trains.schedule.destination.ScheduleInstruction
import com.zurrtum.create.content.trains.station.GlobalStation
import ellevan.ctm.model.Edge
import ellevan.ctm.model.Point
import ellevan.ctm.model.RouteLeg
import ellevan.ctm.model.ScheduleStop
import java.util.UUID
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

const val DIMENSION = "minecraft:overworld"

/** Eight nodes round a 20 by 20 square. */
val square = listOf(0 to 0, 10 to 0, 20 to 0, 20 to 10, 20 to 20, 10 to 20, 0 to 20, 0 to 10)
    .map { (x, z) -> TrackNodeLocation(x.toDouble(), 64.0, z.toDouble(), DIMENSION) }

/** The square joined in a loop, with each of [stations] on the edge from its node to the next. */
fun squareLoop(vararg stations: Pair<String, Int> = arrayOf("Alpha" to 0, "Bravo" to 3, "Charlie" to 5)) =
    TrackGraph().apply {
        // The modulo closes the loop, joining node 7 back to node 0.
        square.indices.forEach { connect(square[it], square[(it + 1) % square.size]) }
        // Each station stands 5 blocks along the edge from node at to at + 1; at + 1 does not
        // wrap, so an at of 7 would throw.
        for ((name, at) in stations) addPoint(GlobalStation(name, Couple(square[at], square[at + 1]), 5.0))
    }

/** The model edge from node [a] of the square to node [b]. */
fun edge(a: Int, b: Int) = Edge(DIMENSION, listOf(a, b).map { Point(square[it].x, 64.0, square[it].z) })

/** The active leg from Alpha to Bravo, then a cyclic schedule's legs round to Bravo again. */
val bravoRoute = listOf(
    RouteLeg(null, "Bravo", true, listOf(edge(1, 2), edge(2, 3))),
    RouteLeg("Bravo", "Charlie", false, listOf(edge(4, 5))),
    RouteLeg("Charlie", "Alpha", false, listOf(edge(6, 7), edge(7, 0))),
    RouteLeg("Alpha", "Bravo", false, listOf(edge(1, 2), edge(2, 3))),
)

fun destinations(vararg filters: String) = filters.map { DestinationInstruction(it) }.toTypedArray()

/** A train on [graph] heading for Bravo along nodes 1, 2 and 3, with entry [current] in progress. */
fun train(graph: TrackGraph, cyclic: Boolean, current: Int, vararg entries: ScheduleInstruction): Train {
    // The planned path as node pairs 1 to 2 and 2 to 3; !! throws if the graph lacks one of these
    // nodes.
    val path = listOf(1, 2, 3).map { graph.locateNode(square[it])!! }.zipWithNext { a, b -> Couple(a, b) }
    // Throws when no station is named Bravo, so every graph passed in must have one.
    val bravo = graph.getPoints(EdgePointType.STATION).first { it.name == "Bravo" }
    val schedule = Schedule(entries.map { ScheduleEntry(it) }, cyclic)
    return Train(UUID.randomUUID(), graph, Navigation(bravo, path), ScheduleRuntime(schedule, current))
}

/**
 * TrainRouting on a loop of track laid with the host's stand-in.
 */
class TrainRoutingTest {

    private fun route(train: Train) = TrainRouting.routeOf(train, TrackMap.stationEdges(train.graph!!))

    /**
     * TrainRouting's cache outlives each test, so it is cleared to keep routes from carrying into
     * the next.
     */
    @AfterEach
    fun clear() = TrainRouting.invalidate()

    @Test
    fun `the schedule keeps destination entries and flags the current one`() {
        // The entry that is no destination is left out, while the others keep their own indices, 0
        // and 2, with 2 flagged current.
        val other = object : ScheduleInstruction() {}
        val train = train(squareLoop(), true, 2, DestinationInstruction("Alpha"), other, DestinationInstruction("Bravo"))
        assertEquals(listOf(ScheduleStop(0, "Alpha", false), ScheduleStop(2, "Bravo", true)), TrainRouting.scheduleOf(train))
    }

    @Test
    fun `a route that is not cyclic ends on the last stop, also from a wait`() {
        assertEquals(bravoRoute.take(2), route(train(squareLoop(), false, 1, *destinations("Alpha", "Bravo", "Charlie"))))
        // Here entry 1 is a wait, yet the route still runs to Bravo, then Charlie, and ends there.
        assertEquals(bravoRoute.take(2), route(train(squareLoop(), false, 1, DestinationInstruction("Alpha"), object : ScheduleInstruction() {}, *destinations("Bravo", "Charlie"))))
    }

    @Test
    fun `filters take an exact name first, else the smallest match, and skip what matches nothing`() {
        val graph = squareLoop("Alpha" to 0, "Alpine" to 3, "Bravo" to 3, "Bravo*" to 5)
        // alp* matches Alpha and Alpine and takes Alpha. Nowhere matches nothing and is skipped.
        // Bravo* names a station exactly, so it takes the one on node 5 over Bravo. The last leg
        // runs from node 1 back through 0 and 7 to 6.
        val route = route(train(graph, false, -1, *destinations("alp*", "Nowhere", "Bravo*")))
        assertEquals(RouteLeg("Alpha", "Bravo*", false, listOf(edge(1, 0), edge(0, 7), edge(7, 6))), route.last())
    }

    @Test
    fun `inter-dimensional edges are left out of every leg`() {
        // Connecting nodes 2 and 3 again replaces both their edges with inter-dimensional ones.
        // Bravo to Alpha still runs 4, 3, 2, 1 but lists only 4 to 3 and 2 to 1.
        val graph = squareLoop().apply { connect(square[2], square[3], interDimensional = true) }
        val route = route(train(graph, true, 1, *destinations("Alpha", "Bravo")))
        assertEquals(listOf(listOf(edge(1, 2)), listOf(edge(4, 3), edge(2, 1)), listOf(edge(1, 2))), route.map { it.edges })
    }

    @Test
    fun `the cache holds until invalidated, the entry moves or the train is forgotten`() {
        val train = train(squareLoop(), true, 1, *destinations("Alpha", "Bravo", "Charlie"))
        var last = route(train)
        // The set names this train, so its cached route is kept and the same list comes back.
        TrainRouting.forget(setOf(train.id))
        assertSame(last, route(train))
        // Each change must give a new list; last is reassigned each time, so each is compared with
        // the route just before it, and forget(emptySet()) forgets this train too.
        for (change in listOf({ TrainRouting.invalidate() }, { train.runtime.currentEntry = 2 }, { TrainRouting.forget(emptySet()) })) {
            change()
            assertNotSame(last, route(train).also { last = it })
        }
    }
}
