package ellevan.ctm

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
}
