package ellevan.ctm.model

import kotlinx.serialization.Serializable

/**
 * Every signal at one moment; equal snapshots mean nothing changed.
 */
@Serializable
data class SignalStatus(val signals: List<Signal>)

/**
 * A signal where it stands, with the state's name for each direction.
 */
@Serializable
data class Signal(
    val id: String,
    val location: DimensionLocation,
    val forward: String,
    val reverse: String
)
