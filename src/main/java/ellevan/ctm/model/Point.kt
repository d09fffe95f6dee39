/*
 * Immutable three-axis coordinate that kotlinx.serialization can encode and decode, compared by
 * its x, y and z values.
 */
package ellevan.ctm.model

import kotlinx.serialization.Serializable

@Serializable
data class Point(val x: Double, val y: Double, val z: Double)
