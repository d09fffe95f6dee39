/*
 * Serializable route leg with a nullable origin, a required destination, a current flag and a list
 * of edges.
 */
package ellevan.ctm.model

import kotlinx.serialization.Serializable

@Serializable
data class RouteLeg(
    val from: String?,
    val to: String,
    val current: Boolean,
    val edges: List<Edge>
)
