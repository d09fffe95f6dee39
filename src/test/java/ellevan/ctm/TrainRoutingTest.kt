package ellevan.ctm

import com.zurrtum.create.catnip.data.Couple
import com.zurrtum.create.content.trains.entity.Navigation
import com.zurrtum.create.content.trains.entity.Train
import com.zurrtum.create.content.trains.graph.EdgePointType
import com.zurrtum.create.content.trains.graph.TrackEdge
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

/** Eight nodes round a 20 by 20 square, joined in a loop. */
val square = listOf(0 to 0, 10 to 0, 20 to 0, 20 to 10, 20 to 20, 10 to 20, 0 to 20, 0 to 10)
    .map { (x, z) -> TrackNodeLocation(x.toDouble(), 64.0, z.toDouble(), DIMENSION) }

/** The loop, with Alpha on edge 0-1, Bravo on 3-4 and Charlie on 5-6. */
fun squareLoop() = TrackGraph().apply {
    square.indices.forEach { connect(square[it], square[(it + 1) % square.size]) }
    for ((name, at) in listOf("Alpha" to 0, "Bravo" to 3, "Charlie" to 5)) {
        addPoint(GlobalStation(name, Couple(square[at], square[at + 1]), 5.0))
    }
}

/** The model edge between two nodes of the square. */
fun edge(a: Int, b: Int) = Edge(DIMENSION, listOf(a, b).map { Point(square[it].x, square[it].y, square[it].z) })

fun destinations(vararg filters: String) = filters.map { DestinationInstruction(it) }.toTypedArray()

/** A train heading for Bravo along nodes 1, 2, 3, on [entries] with [current] in progress. */
fun train(graph: TrackGraph, cyclic: Boolean, current: Int, vararg entries: ScheduleInstruction): Train {
    val path = listOf(1, 2, 3).map { graph.locateNode(square[it])!! }.zipWithNext { a, b -> Couple(a, b) }
    val bravo = graph.getPoints(EdgePointType.STATION).first { it.name == "Bravo" }
    val schedule = Schedule(entries.map { ScheduleEntry(it) }, cyclic)
    return Train(UUID.randomUUID(), graph, Navigation(bravo, path), ScheduleRuntime(schedule, current))
}

/**
 * TrainRouting on the square loop laid with the host's stand-in.
 */
class TrainRoutingTest {

    private fun edgeOf(graph: TrackGraph, a: Int, b: Int): TrackEdge =
        graph.getConnectionsFrom(graph.locateNode(square[a])!!)!![graph.locateNode(square[b])!!]!!

    private fun stations(graph: TrackGraph) =
        mapOf("Alpha" to edgeOf(graph, 0, 1), "Bravo" to edgeOf(graph, 3, 4), "Charlie" to edgeOf(graph, 5, 6))

    @AfterEach
    fun clear() = TrainRouting.invalidate()

    @Test
    fun `the schedule keeps destination entries and flags the current one`() {
        val other = object : ScheduleInstruction() {}
        val train = train(squareLoop(), true, 2, DestinationInstruction("Alpha"), other, DestinationInstruction("Bravo"))
        assertEquals(listOf(ScheduleStop(0, "Alpha", false), ScheduleStop(2, "Bravo", true)), TrainRouting.scheduleOf(train))
    }

    @Test
    fun `the route runs the active path, then predicts each later stop`() {
        val graph = squareLoop()
        val active = RouteLeg(null, "Bravo", true, listOf(edge(1, 2), edge(2, 3)))
        val toCharlie = RouteLeg("Bravo", "Charlie", false, listOf(edge(4, 5)))
        val cyclic = train(graph, true, 1, *destinations("Alpha", "Bravo", "Charlie"))
        assertEquals(
            listOf(
                active,
                toCharlie,
                RouteLeg("Charlie", "Alpha", false, listOf(edge(6, 7), edge(7, 0))),
                RouteLeg("Alpha", "Bravo", false, listOf(edge(1, 2), edge(2, 3))),
            ),
            TrainRouting.routeOf(cyclic, stations(graph)),
        )
        val once = train(graph, false, 1, *destinations("Alpha", "Bravo", "Charlie"))
        assertEquals(listOf(active, toCharlie), TrainRouting.routeOf(once, stations(graph)))
    }

    @Test
    fun `filters take an exact name first, else the smallest match, and skip what matches nothing`() {
        val graph = squareLoop()
        val known = mapOf(
            "Alpha" to edgeOf(graph, 0, 1), "Alpine" to edgeOf(graph, 5, 6),
            "Bravo*" to edgeOf(graph, 3, 4), "Bravo" to edgeOf(graph, 5, 6),
        )
        val train = Train(
            UUID.randomUUID(), graph, Navigation(null),
            ScheduleRuntime(Schedule(destinations("alp*", "Nowhere", "Bravo*").map { ScheduleEntry(it) }, false), -1),
        )
        assertEquals(
            listOf(RouteLeg("Alpha", "Bravo*", false, listOf(edge(1, 2), edge(2, 3)))),
            TrainRouting.routeOf(train, known),
        )
    }

    @Test
    fun `inter-dimensional edges are left out of every leg`() {
        val graph = squareLoop().apply { connect(square[2], square[3], interDimensional = true) }
        val route = TrainRouting.routeOf(train(graph, true, 1, *destinations("Alpha", "Bravo")), stations(graph))
        assertEquals(listOf(edge(1, 2)), route.first().edges)
        assertEquals(listOf(edge(1, 2)), route.last().edges)
    }

    @Test
    fun `the cache holds until invalidated, the entry moves or the train is forgotten`() {
        val graph = squareLoop()
        val train = train(graph, true, 1, *destinations("Alpha", "Bravo", "Charlie"))
        val first = TrainRouting.routeOf(train, stations(graph))
        graph.connect(square[1], square[3])
        assertSame(first, TrainRouting.routeOf(train, stations(graph)))
        TrainRouting.forget(setOf(train.id))
        assertSame(first, TrainRouting.routeOf(train, stations(graph)))

        TrainRouting.invalidate()
        val shorter = TrainRouting.routeOf(train, stations(graph))
        assertEquals(listOf(edge(1, 3)), shorter.last().edges)
        train.runtime.currentEntry = 2
        assertNotSame(shorter, TrainRouting.routeOf(train, stations(graph)))
        val moved = TrainRouting.routeOf(train, stations(graph))
        TrainRouting.forget(emptySet())
        assertNotSame(moved, TrainRouting.routeOf(train, stations(graph)))
    }
}
