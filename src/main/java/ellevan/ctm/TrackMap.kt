package ellevan.ctm

import com.zurrtum.create.Create
import com.zurrtum.create.content.trains.graph.EdgePointType
import com.zurrtum.create.content.trains.graph.TrackEdge
import com.zurrtum.create.content.trains.graph.TrackGraph
import ellevan.ctm.model.SignalStatus
import ellevan.ctm.model.TrainStatus
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import net.fabricmc.api.ModInitializer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The mod's entrypoint and its view of the game: its trains, the latest signal snapshot and a
 * flow of its changes.
 */
object TrackMap : ModInitializer {
    val LOGGER: Logger = LoggerFactory.getLogger("ctm")

    var signals = SignalStatus(emptyList())
        private set

    // Replays nothing: a new collector is sent the snapshot first, then only changes.
    private val signalChanges = MutableSharedFlow<SignalStatus>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val signalFlow: Flow<SignalStatus> = signalChanges

    private var checksums = emptyMap<UUID, Int>()

    /** Each train with its schedule and route. */
    val trains: List<TrainStatus>
        get() = Create.RAILWAYS.trains.values.map { train ->
            val edges = train.graph?.let { stationEdges(it) } ?: emptyMap()
            TrainStatus(train.id.toString(), TrainRouting.scheduleOf(train), TrainRouting.routeOf(train, edges))
        }

    /** Each station of [graph] by name, with the edge it stands on. */
    fun stationEdges(graph: TrackGraph): Map<String, TrackEdge> =
        graph.getPoints(EdgePointType.STATION).mapNotNull { station ->
            val (first, second) = station.edgeLocation
            val node1 = graph.locateNode(first) ?: return@mapNotNull null
            val node2 = graph.locateNode(second) ?: return@mapNotNull null
            graph.getConnectionsFrom(node1)?.get(node2)?.let { station.name to it }
        }.toMap()

    /**
     * Drops routes that a changed graph or a gone train made stale, and sends a new signal
     * snapshot when any signal changed.
     */
    fun update() {
        val sums = Create.RAILWAYS.trackNetworks.mapValues { it.value.checksum }
        if (sums != checksums) TrainRouting.invalidate()
        checksums = sums
        TrainRouting.forget(Create.RAILWAYS.trains.keys)
        val status = SignalStatus(Create.RAILWAYS.trackNetworks.values.flatMap { graph ->
            graph.getPoints(EdgePointType.SIGNAL).map { it.sendable }
        })
        if (status != signals) {
            signals = status
            signalChanges.tryEmit(status)
        }
    }

    /** Starts the server on port 3876, and reads the game once a second. */
    override fun onInitialize() {
        Server(3876).start()
        CoroutineScope(Dispatchers.Default).launch {
            while (true) {
                try {
                    update()
                } catch (e: Exception) {
                    LOGGER.error("Cannot read the game", e)
                }
                delay(1000)
            }
        }
    }
}
