// Stands in for the game: lays a loop of track with three stations, one signal and a train into
// the stand-in for Create, starts the mod as Fabric Loader would, then turns the signal between
// red and green every five seconds.
import com.zurrtum.create.Create
import com.zurrtum.create.catnip.data.Couple
import com.zurrtum.create.content.trains.entity.Navigation
import com.zurrtum.create.content.trains.entity.Train
import com.zurrtum.create.content.trains.graph.TrackGraph
import com.zurrtum.create.content.trains.graph.TrackNodeLocation
import com.zurrtum.create.content.trains.schedule.Schedule
import com.zurrtum.create.content.trains.schedule.ScheduleEntry
import com.zurrtum.create.content.trains.schedule.ScheduleRuntime
import com.zurrtum.create.content.trains.schedule.destination.DestinationInstruction
import com.zurrtum.create.content.trains.signal.SignalBlockEntity.SignalState.GREEN
import com.zurrtum.create.content.trains.signal.SignalBlockEntity.SignalState.RED
import com.zurrtum.create.content.trains.signal.SignalBoundary
import com.zurrtum.create.content.trains.station.GlobalStation
import ellevan.ctm.TrackMap
import java.util.UUID

fun main() {
    val loop = listOf(0 to 0, 40 to 0, 80 to 0, 80 to 40, 80 to 80, 40 to 80, 0 to 80, 0 to 40)
        .map { (x, z) -> TrackNodeLocation(x.toDouble(), 64.0, z.toDouble(), "minecraft:overworld") }
    val graph = TrackGraph()
    loop.indices.forEach { graph.connect(loop[it], loop[(it + 1) % loop.size]) }
    val stations = listOf("Harbour" to 0, "Market" to 3, "Mill" to 5)
        .map { (name, at) -> GlobalStation(name, Couple(loop[at], loop[at + 1]), 20.0).also(graph::addPoint) }
    val signal = SignalBoundary(UUID.randomUUID(), Couple(loop[6], loop[7]), 20.0, Couple(GREEN, GREEN))
    graph.addPoint(signal)
    Create.RAILWAYS.trackNetworks[UUID.randomUUID()] = graph

    val path = (1..3).map { graph.locateNode(loop[it])!! }.zipWithNext { a, b -> Couple(a, b) }
    val schedule = Schedule(listOf("Harbour", "Market", "Mi*").map { ScheduleEntry(DestinationInstruction(it)) }, true)
    val train = Train(UUID.randomUUID(), graph, Navigation(stations[1], path), ScheduleRuntime(schedule, 1))
    Create.RAILWAYS.trains[train.id] = train

    TrackMap.onInitialize()
    while (true) {
        Thread.sleep(5000)
        val state = if (signal.cachedStates.first == RED) GREEN else RED
        signal.cachedStates = Couple(state, state)
    }
}
