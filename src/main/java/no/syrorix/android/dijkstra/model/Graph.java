package no.syrorix.android.dijkstra.model;

import java.util.List;

/**
 * A directed graph given by its edges; its vertices are the ends of the edges.
 */
public class Graph {

    private final List<Edge> edges;

    public Graph(final List<Edge> edges) {
        // The list is kept, not copied, so later changes to it change the graph.
        this.edges = edges;
    }

    public List<Edge> getEdges() {
        return edges;
    }
}
