/*
 * Pairs a from and a to DimensionLocation as one immutable, serializable value compared field by
 * field.
 */
package ellevan.ctm.model

import kotlinx.serialization.Serializable

@Serializable
data class Portal (
  val from: DimensionLocation,
  val to: DimensionLocation
)
