package ellevan.ctm

import java.io.Writer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ellevan.ctm.model.SignalStatus

/**
 * Flow that writes each element of [flow] as an SSE frame to [writer] and
 * emits a `Unit` per frame.
 */
class SseEventFlow(
    private val flow: Flow<SignalStatus>,
    private val server: Server,
    private val writer: Writer
) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        // Nothing is written until this is collected; writing each frame is the side effect, and
        // each Unit marks one sent frame.
        flow.collect(SseEventCollector(collector, server, writer))
    }
}
