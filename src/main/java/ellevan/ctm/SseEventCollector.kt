package ellevan.ctm

import java.io.Writer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ellevan.ctm.model.SignalStatus

/**
 * Collector that writes each emitted [SignalStatus] as an SSE frame and forwards
 * a `Unit` to the outer collector.
 */
class SseEventCollector(
    private val outer: FlowCollector<Unit>,
    private val server: Server,
    private val writer: Writer
) : FlowCollector<SignalStatus> {

    override suspend fun emit(value: SignalStatus) {
        val json = Json.encodeToString(value)
        // Same framing as the snapshot: one data line per JSON line, then a blank line to end the
        // event.
        for (payloadLine in json.lines()) {
            writer.write("data: $payloadLine\n")
        }
        writer.write("\n")
        writer.flush()
        // Forwarded only after flush, so the outer collector sees frames already sent.
        outer.emit(Unit)
    }
}
