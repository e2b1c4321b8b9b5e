/*
 * Immutable directed edge that holds its two end vertices, of any id type, and an integer weight;
 * the constructor stores them as given and the getters return them unchanged.
 */
package no.syrorix.android.dijkstra.model;

/**
 * A directed, weighted edge from source to destination.
 */
public class Edge {

    private final Vertex<?> source;

    private final Vertex<?> destination;

    private final int weight;

    public Edge(final Vertex<?> source, final Vertex<?> destination, final int weight) {
        this.source = source;
        this.destination = destination;
        this.weight = weight;
    }

    public Vertex<?> getSource() {
        return source;
    }

    public Vertex<?> getDestination() {
        return destination;
    }

    public int getWeight() {
        return weight;
    }
}
