/*
 * Serializable schedule stop that pairs a station with its index and a flag for whether it is
 * current.
 */
package ellevan.ctm.model

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleStop(
    val index: Int,
    val station: String,
    val current: Boolean
)
