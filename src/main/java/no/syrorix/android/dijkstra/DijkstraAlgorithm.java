package no.syrorix.android.dijkstra;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import no.syrorix.android.dijkstra.model.Edge;
import no.syrorix.android.dijkstra.model.Graph;
import no.syrorix.android.dijkstra.model.Vertex;

/**
 * Dijkstra's shortest paths from one source over a graph with non-negative weights.
 * Call execute with the source first, then ask for the distance or the path to a target. A target
 * that cannot be reached from the source has no distance: asking for it throws
 * NullPointerException.
 */
public class DijkstraAlgorithm {

    /**
     * Only vertices with outgoing edges are keys; parallel edges are all kept.
     */
    private final Map<Vertex<?>, List<Edge>> outgoingEdges = new HashMap<>();

    private final Map<Vertex<?>, Integer> distances = new HashMap<>();

    private final Map<Vertex<?>, Vertex<?>> predecessors = new HashMap<>();

    public DijkstraAlgorithm(final Graph graph) {
        for (Edge edge : graph.getEdges()) {
            List<Edge> edges = outgoingEdges.get(edge.getSource());
            if (edges == null) {
                edges = new ArrayList<>();
                outgoingEdges.put(edge.getSource(), edges);
            }
            edges.add(edge);
        }
    }

    /**
     * Finds the shortest distance from the source to every vertex it reaches.
     *
     * @return this algorithm, to ask for distances and paths from the source
     */
    public DijkstraAlgorithm execute(final Vertex<?> source) {
        // Cleared, so execute can run again from another source on the same graph.
        distances.clear();
        predecessors.clear();

        final Set<Vertex<?>> settled = new HashSet<>();
        // Each vertex is queued with its distance at the time, nearest first.
        final PriorityQueue<Map.Entry<Vertex<?>, Integer>> queue =
                new PriorityQueue<>(11, (a, b) -> Integer.compare(a.getValue(), b.getValue()));
        distances.put(source, 0);
        queue.add(new AbstractMap.SimpleEntry<>(source, 0));

        while (!queue.isEmpty()) {
            final Vertex<?> vertex = queue.poll().getKey();
            // A stale, longer entry for an already settled vertex is dropped here.
            if (!settled.add(vertex)) {
                continue;
            }
            final List<Edge> edges = outgoingEdges.get(vertex);
            if (edges == null) {
                continue;
            }
            for (Edge edge : edges) {
                final Vertex<?> destination = edge.getDestination();
                // distances has an entry for vertex, since a vertex is queued only after its
                // distance is stored.
                final int distance = distances.get(vertex) + edge.getWeight();
                final Integer known = distances.get(destination);
                // Requires non-negative weights; with them, a settled distance can never get
                // shorter.
                if (!settled.contains(destination) && (known == null || distance < known)) {
                    distances.put(destination, distance);
                    predecessors.put(destination, vertex);
                    // A vertex may be queued again with a shorter distance; the stale entry is
                    // skipped once the vertex is settled.
                    queue.add(new AbstractMap.SimpleEntry<>(destination, distance));
                }
            }
        }
        return this;
    }

    /**
     * The sum of the weights on the shortest path from the source to the target.
     *
     * @throws NullPointerException if the target cannot be reached from the source
     */
    public int getDistance(final Vertex<?> target) {
        // Unboxing the null of an unreached target throws NullPointerException.
        return distances.get(target);
    }

    /**
     * The number of vertices on the shortest path from the source to the target, both included.
     *
     * @param source the source given to execute
     * @throws NullPointerException if the target cannot be reached from the source
     */
    public int getShortestPathLength(final Vertex<?> source, final Vertex<?> target) {
        // The target counts as 1, so target == source gives 1 and A→B→C gives 3.
        int length = 1;
        Vertex<?> step = target;
        while (!step.equals(source)) {
            // An unreached vertex has no predecessor, so step becomes null and the loop throws.
            step = predecessors.get(step);
            length++;
        }
        return length;
    }
}
