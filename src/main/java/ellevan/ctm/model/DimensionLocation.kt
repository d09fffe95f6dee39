/*
 * Serializable value pairing a dimension string with a Point, compared field by field.
 */
package ellevan.ctm.model

import kotlinx.serialization.Serializable

@Serializable
data class DimensionLocation(val dimension: String, val location: Point)
