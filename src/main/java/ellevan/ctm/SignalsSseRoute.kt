/*
 * Answers with an SSE stream: the current signal state is written as one frame, then SseEventFlow
 * writes a frame for each value from the signal flow.
 */
package ellevan.ctm

import io.ktor.http.ContentType
import io.ktor.server.response.respondTextWriter
import io.ktor.server.routing.RoutingContext
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json
import ellevan.ctm.model.SignalStatus

/**
 * Streams signal states as server-sent events: an initial snapshot, then one
 * event per state change.
 */
internal class SignalsSseRoute(private val server: Server) {

    suspend operator fun invoke(context: RoutingContext) {
        val initial = TrackMap.signals
        val changes: Flow<SignalStatus> = TrackMap.signalFlow

        context.call.respondTextWriter(contentType = ContentType.Text.EventStream) {
            val initialJson = Json.encodeToString(SignalStatus.serializer(), initial)
            // Each JSON line gets its own "data:" prefix, because a bare newline would end the SSE
            // field early.
            for (payloadLine in initialJson.lines()) {
                write("data: $payloadLine\n")
            }
            // A blank line ends the event.
            write("\n")
            flush()

            SseEventFlow(changes, server, this).collect(SseDiscardCollector)
        }
    }
}
