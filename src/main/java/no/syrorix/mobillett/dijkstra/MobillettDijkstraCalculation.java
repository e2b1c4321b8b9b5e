package no.syrorix.mobillett.dijkstra;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.dijkstra.DijkstraAlgorithm;
import no.syrorix.android.dijkstra.exception.PathNotFoundException;
import no.syrorix.android.dijkstra.model.Edge;
import no.syrorix.android.dijkstra.model.Graph;
import no.syrorix.android.dijkstra.model.Vertex;
import no.syrorix.mobillett.model.ZoneRelation;

/**
 * MobillettDijkstraCalculation is a class for calculating the shortest path in weighted graphs.
 * The edges are built from the zone relations given to this object.
 *
 * @see DijkstraAlgorithm
 */
public class MobillettDijkstraCalculation
{
    /**
     * Shared by every query; a new Graph and DijkstraAlgorithm are built from this list on each
     * call, so nothing is cached between lookups.
     */
    private List<Edge> edges = new ArrayList<>();

    /**
     * Constructor to initialize all edges
     * @param relations The relations that should be converted to edges
     * @param twoWay Whether to create edges in two directions
     */
    public MobillettDijkstraCalculation(List<ZoneRelation> relations, boolean twoWay)
    {
        // A null list leaves the edge list empty, so every later query ends in
        // PathNotFoundException.
        if (relations != null)
        {
            for (ZoneRelation zoneRelation : relations)
            {
                Vertex<String> from = new Vertex<>(zoneRelation.getFromId());

                for (String toId : zoneRelation.getToList())
                {
                    Vertex<String> to = new Vertex<>(toId);

                    // Every target of one relation gets the same weight, the relation's distance.
                    edges.add(new Edge(from, to, zoneRelation.getDistance()));

                    if (twoWay)
                    {
                        // With twoWay each relation also yields the reverse edge, so a relation
                        // with three targets adds six edges.
                        edges.add(new Edge(to, from, zoneRelation.getDistance()));
                    }
                }
            }
        }
    }

    /**
     * Detect the shortest path from one stop to another
     * @param fromStopPlaceId The origin stop id
     * @param toStopPlaceId The destination stop id
     * @return The shortest path length from the origin to the destination
     * @throws PathNotFoundException If no path could be found
     */
    public int getShortestPathLength(String fromStopPlaceId, String toStopPlaceId) throws PathNotFoundException
    {
        Vertex<String> from = new Vertex<>(fromStopPlaceId);
        Vertex<String> to = new Vertex<>(toStopPlaceId);

        // The algorithm's NullPointerException is taken as the sign that the target cannot be
        // reached.
        try
        {
            return new DijkstraAlgorithm(new Graph(edges)).execute(from).getShortestPathLength(from, to);
        }
        catch (NullPointerException e)
        {
            throw new PathNotFoundException();
        }
    }

    /**
     * Detect the shortest path from one stop to another
     * @param fromStopPlaceId The origin stop id
     * @param toStopPlaceId The destination stop id
     * @return The shortest distance between origin and destination, plus one
     * @throws PathNotFoundException If no path could be found
     */
    public int getShortestDistance(String fromStopPlaceId, String toStopPlaceId) throws PathNotFoundException
    {
        Vertex<String> from = new Vertex<>(fromStopPlaceId);
        Vertex<String> to = new Vertex<>(toStopPlaceId);

        try
        {
            // One is added to the distance, so a distance of 2 is returned as 3.
            return new DijkstraAlgorithm(new Graph(edges)).execute(from).getDistance(to) + 1;
        }
        catch (NullPointerException e)
        {
            throw new PathNotFoundException();
        }
    }
}
