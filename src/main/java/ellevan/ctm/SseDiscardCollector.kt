/*
 * Ignores each emitted Unit, so collecting only runs upstream side effects.
 */
package ellevan.ctm

import kotlinx.coroutines.flow.FlowCollector

object SseDiscardCollector : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) = Unit
}
