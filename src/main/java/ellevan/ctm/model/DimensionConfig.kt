/*
 * Serializable value type carrying one label string; data class equality compares that label.
 */
package ellevan.ctm.model

import kotlinx.serialization.Serializable

@Serializable
data class DimensionConfig(val label: String)
