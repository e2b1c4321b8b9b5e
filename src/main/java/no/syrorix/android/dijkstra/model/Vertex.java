package no.syrorix.android.dijkstra.model;

/**
 * A vertex of a graph, known by its id: two vertices with equal ids are the same vertex.
 */
public class Vertex<T> {

    private final T id;

    public Vertex(final T id) {
        this.id = id;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Vertex)) {
            return false;
        }
        final Object otherId = ((Vertex<?>) o).id;
        // A null id equals only another null id. Vertices of different classes with equal ids are
        // still equal.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0, in step with equals, so vertices work as map and set keys.
        return id == null ? 0 : id.hashCode();
    }
}
