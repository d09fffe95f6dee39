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
import ellevan.ctm.model.Signal
import ellevan.ctm.model.SignalStatus
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse.BodyHandlers
import java.util.UUID
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout

/** Starts a server on a free port and sends GET [path] to it. */
fun <T> get(path: String, body: java.net.http.HttpResponse.BodyHandler<T>): T {
    val port = ServerSocket(0).use { it.localPort }
    Server(port).start()
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI("http://localhost:$port$path")).build(), body).body()
}

/**
 * The signal stream at /api/signals.sse, read as a browser would.
 */
class SignalsSseRouteTest {

    @AfterEach
    fun clear() {
        Create.RAILWAYS.trackNetworks.clear()
        TrackMap.update()
    }

    @Test
    @Timeout(20)
    fun `the stream sends the snapshot, then each change`() {
        val signal = SignalBoundary(UUID.randomUUID(), Couple(square[0], TrackNodeLocation(8.0, 64.0, 6.0, DIMENSION)), 5.0, Couple(GREEN, RED))
        Create.RAILWAYS.trackNetworks[UUID.randomUUID()] = TrackGraph().apply { addPoint(signal) }
        TrackMap.update()
        val lines = get("/api/signals.sse", BodyHandlers.ofLines()).iterator()
        val location = DimensionLocation(DIMENSION, Point(4.0, 64.0, 3.0))
        fun event(forward: String) =
            "data: " + Json.encodeToString(SignalStatus(listOf(Signal(signal.id.toString(), location, forward, "RED"))))

        assertEquals(event("GREEN"), lines.next())
        assertEquals("", lines.next())
        Thread.sleep(500)
        signal.cachedStates = Couple(RED, RED)
        TrackMap.update()
        assertEquals(event("RED"), lines.next())
    }
}
