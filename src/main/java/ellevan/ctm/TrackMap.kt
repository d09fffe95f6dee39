package ellevan.ctm

import com.zurrtum.create.Create
import com.zurrtum.create.content.trains.graph.EdgePointType
import ellevan.ctm.model.SignalStatus
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The mod's view of the game: the latest signal snapshot, and a flow of its changes.
 */
object TrackMap {
    val LOGGER: Logger = LoggerFactory.getLogger("ctm")

    var signals = SignalStatus(emptyList())
        private set

    // Replays nothing: a new collector is sent the snapshot first, then only changes.
    private val signalChanges = MutableSharedFlow<SignalStatus>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val signalFlow: Flow<SignalStatus> = signalChanges

    /** Reads the game's signals, and sends a new snapshot when any of them changed. */
    fun update() {
        val status = SignalStatus(Create.RAILWAYS.trackNetworks.values.flatMap { graph ->
            graph.getPoints(EdgePointType.SIGNAL).map { it.sendable }
        })
        if (status != signals) {
            signals = status
            signalChanges.tryEmit(status)
        }
    }
}
