/*
 * Starts a Server on a free port and reads its endpoints over HTTP. Tests lay track and trains
 * straight into Create.RAILWAYS. Only the Server runs, not onInitialize's loop, so each test calls
 * TrackMap.update itself wherever the served data must catch up.
 */
package ellevan.ctm

import com.zurrtum.create.Create
import com.zurrtum.create.catnip.data.Couple
import com.zurrtum.create.content.trains.graph.TrackGraph
import com.zurrtum.create.content.trains.graph.TrackNodeLocation
import com.zurrtum.create.content.trains.signal.SignalBlockEntity.SignalState.GREEN
import com.zurrtum.create.content.trains.signal.SignalBlockEntity.SignalState.RED
import com.zurrtum.create.content.trains.signal.SignalBoundary
import ellevan.ctm.model.DimensionLocation
import ellevan.ctm.model.Point
import ellevan.ctm.model.ScheduleStop
import ellevan.ctm.model.Signal
import ellevan.ctm.model.SignalStatus
import ellevan.ctm.model.TrainStatus
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse.BodyHandler
import java.net.http.HttpResponse.BodyHandlers
import java.util.UUID
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout

/**
 * The map's endpoints on a started Server, read as a browser would.
 */
class ServerTest {

    /**
     * ServerSocket(0) lends a free port and closes before the Server binds it. The lazy start runs
     * on the first request, and JUnit's new instance per test gives each test its own server.
     */
    private val port by lazy { ServerSocket(0).use { it.localPort }.also { Server(it).start() } }

    /**
     * ofString waits for the whole body, while ofLines hands lines back as they arrive, which the
     * endless event stream needs.
     */
    private fun <T> get(path: String, body: BodyHandler<T>): T =
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI("http://localhost:$port$path")).build(), body).body()

    @AfterEach
    fun clear() {
        Create.RAILWAYS.trackNetworks.clear()
        Create.RAILWAYS.trains.clear()
        // TrackMap and TrainRouting keep state across tests. This update empties the signal
        // snapshot and checksums and forgets every cached route, so the next test's first update
        // sees a change.
        TrackMap.update()
    }

    @Test
    fun `trains are served with their stops and route, which follows changed track`() {
        val graph = squareLoop()
        val train = train(graph, true, 1, *destinations("Alpha", "Bravo", "Ch*"))
        Create.RAILWAYS.trackNetworks[UUID.randomUUID()] = graph
        Create.RAILWAYS.trains[train.id] = train
        TrackMap.update()
        fun trains() = Json.decodeFromString<List<TrainStatus>>(get("/api/trains", BodyHandlers.ofString()))
        val stops = listOf(ScheduleStop(0, "Alpha", false), ScheduleStop(1, "Bravo", true), ScheduleStop(2, "Ch*", false))
        assertEquals(listOf(TrainStatus(train.id.toString(), stops, bravoRoute)), trains())

        // The new track bumps the checksum, so the update drops cached routes and the last leg,
        // Alpha to Bravo, now takes the single new edge.
        graph.connect(square[1], square[3])
        TrackMap.update()
        assertEquals(listOf(edge(1, 3)), trains().single().route.last().edges)
    }

    /**
     * lines.next() blocks until a line comes, so a missing event fails the test instead of
     * hanging.
     */
    @Test
    @Timeout(20)
    fun `signals are streamed as a snapshot, then each change`() {
        // The edge runs 8 along x and 6 along z, so it is 10 long; position 5 gives t = 0.5 and
        // the point 4, 64, 3.
        val edge = Couple(square[0], TrackNodeLocation(8.0, 64.0, 6.0, DIMENSION))
        val signal = SignalBoundary(UUID.randomUUID(), edge, 5.0, Couple(GREEN, RED))
        Create.RAILWAYS.trackNetworks[UUID.randomUUID()] = TrackGraph().apply { addPoint(signal) }
        TrackMap.update()
        val lines = get("/api/signals.sse", BodyHandlers.ofLines()).iterator()
        val location = DimensionLocation(DIMENSION, Point(4.0, 64.0, 3.0))
        fun event(forward: String) =
            "data: " + Json.encodeToString(SignalStatus(listOf(Signal(signal.id.toString(), location, forward, "RED"))))

        assertEquals(event("GREEN"), lines.next())
        assertEquals("", lines.next())
        // signalFlow replays nothing, so a change emitted before the stream collects it would be
        // missed; the pause leaves the stream time to start collecting.
        Thread.sleep(500)
        signal.cachedStates = Couple(RED, RED)
        TrackMap.update()
        assertEquals(event("RED"), lines.next())
    }
}
