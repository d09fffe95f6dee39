package ellevan.ctm.model

import kotlinx.serialization.Serializable

/**
 * A train with its schedule's stops and the legs of its route.
 */
@Serializable
data class TrainStatus(val id: String, val schedule: List<ScheduleStop>, val route: List<RouteLeg>)
