package ellevan.ctm

import com.zurrtum.create.catnip.data.Couple
import com.zurrtum.create.content.trains.entity.Navigation
import com.zurrtum.create.content.trains.entity.Train
import com.zurrtum.create.content.trains.graph.TrackEdge
import com.zurrtum.create.content.trains.graph.TrackGraph
import com.zurrtum.create.content.trains.graph.TrackNode
import com.zurrtum.create.content.trains.schedule.destination.DestinationInstruction
import ellevan.ctm.model.Edge
import ellevan.ctm.model.RouteLeg
import ellevan.ctm.model.ScheduleStop
import java.lang.reflect.Field
import java.util.PriorityQueue
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Reconstructs the route a train will follow, leg by leg.
 *
 * The active leg is read from [Navigation]'s `currentPath` via reflection.
 * Every later leg of the schedule is predicted by a shortest-path search from
 * the previous station's edge to the next one. Inter-dimensional edges are
 * left out of every leg.
 *
 * Results are cached per train and reused while the schedule stops, the
 * current entry and the navigation destination stay the same.
 */
object TrainRouting {

    /**
     * Looked up once; if the field is missing, activePath always yields an empty list.
     */
    private val currentPathField: Field? by lazy {
        runCatching {
            Navigation::class.java.getDeclaredField("currentPath").apply { isAccessible = true }
        }.getOrElse {
            TrackMap.LOGGER.warn("Cannot read Navigation.currentPath; the active leg of train routes will be predicted instead of exact")
            null
        }
    }

    private fun activePath(nav: Navigation): List<Couple<TrackNode>> =
        runCatching {
            @Suppress("UNCHECKED_CAST")
            currentPathField?.get(nav) as? List<Couple<TrackNode>> ?: emptyList()
        }.getOrDefault(emptyList())

    private data class CacheKey(
        val stops: List<String>,
        val entry: Int,
        val destination: String?,
    )

    private val cache = ConcurrentHashMap<UUID, Pair<CacheKey, List<RouteLeg>>>()

    fun forget(live: Set<UUID>) { cache.keys.retainAll(live) }
    fun invalidate() { cache.clear() }

    private fun globToRegex(glob: String): Regex {
        val sb = StringBuilder()
        for (c in glob) when (c) {
            '*' -> sb.append(".*")
            '?' -> sb.append('.')
            else -> sb.append(Regex.escape(c.toString()))
        }
        return Regex(sb.toString(), RegexOption.IGNORE_CASE)
    }

    /** Pin a schedule station directly, or resolve a glob filter deterministically. */
    private fun resolve(filter: String, known: Map<String, TrackEdge>): String? {
        // An exact station name wins even if it contains '*' or '?'.
        if (known[filter] != null) return filter
        val re = globToRegex(filter)
        // The smallest matching name is chosen so the result does not depend on map iteration
        // order.
        return known.keys.filter { re.matches(it) }.minOrNull()
    }

    /** The schedule's destination stops, flagging which one is current. */
    fun scheduleOf(train: Train): List<ScheduleStop> {
        val runtime = train.runtime ?: return emptyList()
        val schedule = runtime.schedule ?: return emptyList()
        return schedule.entries.mapIndexedNotNull { index, entry ->
            val dest = entry.instruction as? DestinationInstruction ?: return@mapIndexedNotNull null
            ScheduleStop(index, dest.filter, index == runtime.currentEntry)
        }
    }

    private fun edgesFor(graph: TrackGraph, path: List<Couple<TrackNode>>): List<Edge> =
        path.mapNotNull { pair -> graph.getConnectionsFrom(pair.component1())?.get(pair.component2()) }
            .filter { !it.isInterDimensional }
            .map { it.path.sendable }

    private fun reconstruct(prev: Map<TrackNode, Pair<TrackNode, TrackEdge>>, end: TrackNode): List<TrackEdge> {
        val out = ArrayList<TrackEdge>()
        var node = end
        while (true) {
            val step = prev[node] ?: break
            out.add(step.second)
            node = step.first
        }
        // Edges are collected from the end back to the start.
        return out.reversed()
    }

    /**
     * Shortest path from [from] to either node of [to], giving up once more
     * than [nodeBudget] nodes have been expanded.
     */
    private fun search(
        graph: TrackGraph,
        from: TrackNode,
        to: Set<TrackNode>,
        nodeBudget: Int = 5000,
    ): List<TrackEdge> {
        // Starting at the target and finding no path both give an empty list, so callers add no
        // leg in either case.
        if (from in to) return emptyList()
        val dist = HashMap<TrackNode, Double>()
        val prev = LinkedHashMap<TrackNode, Pair<TrackNode, TrackEdge>>()
        val queue = PriorityQueue(compareBy<Pair<TrackNode, Double>> { it.second })
        dist[from] = 0.0
        queue.add(from to 0.0)
        var popped = 0
        while (queue.isNotEmpty()) {
            val (node, d) = queue.poll()
            // A node can be queued more than once; entries worse than its best known distance are
            // stale and skipped.
            if (d > (dist[node] ?: Double.MAX_VALUE)) continue
            // Checking the target on poll rather than on push keeps the returned path shortest.
            if (node in to) return reconstruct(prev, node)
            // Post-increment lets nodeBudget + 1 nodes expand before giving up.
            if (popped++ > nodeBudget) break // node budget exhausted
            val edges = graph.getConnectionsFrom(node) ?: continue
            for ((other, edge) in edges) {
                val nd = d + edge.length
                if (nd < (dist[other] ?: Double.MAX_VALUE)) {
                    dist[other] = nd
                    prev[other] = node to edge
                    queue.add(other to nd)
                }
            }
        }
        return emptyList()
    }

    /** Predicts a leg from [from]'s [TrackEdge.node2] to either node of [to]. */
    private fun predictLeg(graph: TrackGraph, from: TrackEdge, to: TrackEdge): List<Edge> {
        // Departure is taken from node2 of the station edge; either end of the target edge counts
        // as arrival.
        val path = search(graph, from.node2, setOf(to.node1, to.node2))
        return path.filter { !it.isInterDimensional }.map { it.path.sendable }
    }

    /**
     * Build the route's displayable legs, in order, caching the result so the
     * search / reflection only runs when the schedule stops, the current entry
     * or the destination change.
     */
    fun routeOf(train: Train, stationEdges: Map<String, TrackEdge>): List<RouteLeg> {
        val graph = train.graph ?: return emptyList()
        val nav = train.navigation
        val stops = scheduleOf(train)
        if (stops.isEmpty()) return emptyList()
        val runtime = train.runtime
        val destination = nav.destination?.name
        val key = CacheKey(stops.map { it.station }, runtime.currentEntry, destination)
        // The graph and station edges are not part of the key; invalidate() is needed when they
        // change.
        cache[train.id]?.let { (k, v) -> if (k == key) return v }

        val legs = ArrayList<RouteLeg>()
        var cursor: String? = null

        // Leg 0: the exact, in-progress path. Destination is where this path ends.
        if (destination != null) {
            val edges = edgesFor(graph, activePath(nav))
            if (edges.isNotEmpty()) {
                legs.add(RouteLeg(null, destination, true, edges))
            }
            // Set even when no active edges were found, so the first predicted leg starts from the
            // destination.
            cursor = destination
        }

        // Predict the remaining schedule stops, after the last one at or before the current entry.
        val current = stops.indexOfLast { it.index <= runtime.currentEntry }

        val schedule = runtime.schedule
        val remaining: List<ScheduleStop>
        if (schedule != null && schedule.cyclic) {
            // Wraps to give all n stops once, ending back on the current one; the extra "+ size"
            // keeps the index non-negative when current = -1. With 3 stops
            // and current = 1 the order is 2, 0, 1.
            remaining = (1..stops.size).map { stops[((current + it) % stops.size + stops.size) % stops.size] }
        } else {
            // With no stop up to the entry, current + 1 is 0, so every stop is kept.
            remaining = stops.drop(current + 1)
        }
        for (stop in remaining) {
            // An unresolved filter leaves the cursor where it was, so the next leg starts from the
            // last resolved station.
            val toName = resolve(stop.station, stationEdges) ?: continue
            val fromName = cursor
            val fromEdge = fromName?.let { stationEdges[it] }
            val toEdge = stationEdges[toName]
            // Consecutive stops at the same station produce no leg, but the cursor still advances.
            if (fromEdge != null && toEdge != null && fromName != toName) {
                val edges = predictLeg(graph, fromEdge, toEdge)
                if (edges.isNotEmpty()) legs.add(RouteLeg(fromName, toName, false, edges))
            }
            cursor = toName
        }

        cache[train.id] = key to legs
        return legs
    }
}
