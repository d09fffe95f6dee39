/*
 * Serializable value pairing a dimension string with an ordered list of Points.
 */
package ellevan.ctm.model

import kotlinx.serialization.Serializable

@Serializable
data class Edge(val dimension: String, val path: List<Point>)
