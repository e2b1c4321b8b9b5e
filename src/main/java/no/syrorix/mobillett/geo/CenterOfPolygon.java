/*
 * Finds a point that lies inside the outer ring of a GeoJSON polygon. The feature entry point
 * takes the ring's positions and tries the center of their bounding box first. If that fails, it
 * tries the mean of the vertices, and then a stepwise search outward from that mean: along
 * longitude when the ring is wider than tall, then along latitude. Every candidate is checked with
 * the even-odd ray-casting test in pnpoly, which treats longitude as x and latitude as y. All
 * methods are static and keep no state.
 */
package no.syrorix.mobillett.geo;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.Geometry;
import com.cocoahero.android.geojson.Polygon;
import com.cocoahero.android.geojson.Position;
import com.cocoahero.android.geojson.Ring;

import java.util.List;

import no.syrorix.mobillett.exception.FeatureNotFoundException;

public class CenterOfPolygon {

    /**
     * Throws FeatureNotFoundException for a null feature, a missing geometry, or any geometry type
     * other than Polygon. Only the first ring, which GeoJSON makes the outer boundary, is used, so
     * holes are ignored. The result can still be null when the fallback search finds nothing.
     */
    public static Position centerOfFeature(Feature feature) throws FeatureNotFoundException {
        if (feature == null) { throw new FeatureNotFoundException(); }

        Geometry geometry = feature.getGeometry();
        if (geometry != null && geometry.getType().equals("Polygon")) {
            Polygon polygon = (Polygon) geometry;
            List<Ring> rings = polygon.getRings();
            Ring ring = rings.get(0);
            List<Position> positions = ring.getPositions();

            return centerOfPositionsBoundingBox(positions);
        } else { throw new FeatureNotFoundException(); }
    }

    /**
     * If the center of the bounding box is within the polygon, it is returned.
     * If it is not, {@link #centerOfFeature(List)} is called.
     */
    private static Position centerOfPositionsBoundingBox(List<Position> positions) {
        // The box spans all vertices, so for a C- or L-shaped ring its middle can fall outside the
        // shape; that is why the center is tested before it is returned.
        LLBounds.Builder builder = new LLBounds.Builder();
        for (Position position : positions) {
            builder.include(GeoJsonUtil.INSTANCE.positionToLatLng(position));
        }

        LLBounds bounds = builder.build();
        LL llBoundsCenter = bounds.getCenter();
        Position positionBoundsCenter = GeoJsonUtil.INSTANCE.latLngToPosition(llBoundsCenter);

        if (isPointInsidePolygon(positions, positionBoundsCenter)) {
            return positionBoundsCenter;
        } else {
            return centerOfFeature(positions);
        }
    }

    /**
     * An empty list gives null, and one or two points give the first point, since fewer than three
     * points enclose no area.
     */
    public static Position centerOfFeature(List<Position> geoPoints) {
        if (geoPoints.size() == 0)
            return null;
        if (geoPoints.size() < 3)
            return geoPoints.get(0);

        // The vertex mean is a convex combination of the vertices, so it lies inside any convex
        // ring; the search below matters only for concave shapes.
        Position averagePoint = getAverageOfPoints(geoPoints);
        if (isPointInsidePolygon(geoPoints, averagePoint))
            return averagePoint;

        return getMapPointInsideOfPolygon(geoPoints, averagePoint);
    }

    /**
     * Returns a point found by stepping away from averagePoint, or null when every axis search
     * fails.
     */
    private static Position getMapPointInsideOfPolygon(List<Position> geoPoints, Position averagePoint) {
        // Min and max are seeded from the first vertex, so they start at a real coordinate rather
        // than an arbitrary extreme.
        double yMax = geoPoints.get(0).getLatitude();
        double xMax = geoPoints.get(0).getLongitude();
        double xMin = xMax;
        double yMin = yMax;

        for (Position mapPoint : geoPoints) {
            if (mapPoint.getLongitude() > xMax)
                xMax = mapPoint.getLongitude();
            if (mapPoint.getLongitude() < xMin)
                xMin = mapPoint.getLongitude();
            if (mapPoint.getLatitude() > yMax)
                yMax = mapPoint.getLatitude();
            if (mapPoint.getLatitude() < yMin)
                yMin = mapPoint.getLatitude();
        }

        double xLength = xMax - xMin;
        double yLength = yMax - yMin;

        // A copy of the mean. The searches only reassign their own parameter and never change this
        // object, so each of the up to four searches starts from the mean.
        Position currentPoint = new Position(averagePoint.getLatitude(), averagePoint.getLongitude());
        Position foundPoint;
        //search over longest dimension
        if (xLength > yLength) {
            boolean findMidToTheRight = false;
            // The first direction tried is toward the box's midpoint. For example, xMin 10, xMax
            // 12 and a mean longitude of 10.5 give a midpoint of 11, which is greater than 10.5,
            // so the search steps east first.
            if ((xMin + xMax)/2 > averagePoint.getLongitude()) {
                findMidToTheRight = true;
            }
            //search over xLength
            foundPoint = searchXAxisFromPoint(currentPoint, xLength, findMidToTheRight, geoPoints);
            // If neither longitude direction finds a point, control falls through to the latitude
            // search. The latitude search also runs directly when the ring is no wider than it is
            // tall.
            if (foundPoint == null) {
                foundPoint = searchXAxisFromPoint(currentPoint, xLength, !findMidToTheRight, geoPoints);
            }
            if (foundPoint != null) {
                return foundPoint;
            }
        }

        boolean findMidToTheUp = false;
        if ((yMin + yMax)/2 > averagePoint.getLatitude()) {
            findMidToTheUp = true;
        }
        //search over yLength
        foundPoint = searchYAxisFromPoint(currentPoint, yLength, findMidToTheUp, geoPoints);
        if (foundPoint == null) {
            foundPoint = searchYAxisFromPoint(currentPoint, yLength, !findMidToTheUp, geoPoints);
        }

        return foundPoint;
    }

    /**
     * Takes 50 steps of one hundredth of the latitude extent, so it reaches at most half the
     * extent from the start; yLength 0.4 gives steps of 0.004, up to 0.2 away. At the first step
     * that lands inside, it probes five steps further and walks back one step at a time, returning
     * the first inside probe. This favours a point up to five steps past the boundary crossing;
     * the sixth probe is, up to rounding, the point already found inside.
     */
    private static Position searchYAxisFromPoint(Position currentPoint, double yLength, boolean findMidToTheUp, List<Position> polygon) {
        int numOfIntervalsToSearch = 50;
        // A zero extent gives a zero step, so every probe is the start point itself.
        double height = yLength / 100;
        if (!findMidToTheUp) {
            height *= -1;
        }

        for (int i = 0; i < numOfIntervalsToSearch; i++) {
            Position upperPointToCheck = new Position(currentPoint.getLatitude() + height, currentPoint.getLongitude());
            if (isPointInsidePolygon(polygon, upperPointToCheck)) {
                Position insideEdgePoint = new Position(upperPointToCheck.getLatitude() + 5 * height, upperPointToCheck.getLongitude());
                for (int j = 6; j > 0; j--) {
                    if (isPointInsidePolygon(polygon, insideEdgePoint)) {
                        return insideEdgePoint;
                    }
                    insideEdgePoint = new Position(insideEdgePoint.getLatitude() - height, insideEdgePoint.getLongitude());
                }
            }
            currentPoint = upperPointToCheck;
        }

        return null;
    }

    /**
     * The same search as the latitude version, but moving along longitude with steps of xLength /
     * 100.
     */
    private static Position searchXAxisFromPoint(Position currentPoint, double xLength, boolean findMidToTheRight, List<Position> polygon) {
        int numOfIntervalsToSearch = 50;
        double width = xLength / 100;
        if (!findMidToTheRight) {
            width *= -1;
        }

        for (int i = 0; i < numOfIntervalsToSearch; i++) {
            Position rightPointToCheck = new Position(currentPoint.getLatitude(), currentPoint.getLongitude() + width);
            if (isPointInsidePolygon(polygon, rightPointToCheck)) {
                Position insideEdgePoint = new Position(rightPointToCheck.getLatitude(), rightPointToCheck.getLongitude() + 5 * width);
                for (int j = 6; j > 0; j--) {
                    if (isPointInsidePolygon(polygon, insideEdgePoint)) {
                        return insideEdgePoint;
                    }
                    insideEdgePoint = new Position(insideEdgePoint.getLatitude(), insideEdgePoint.getLongitude() - width);
                }
            }
            currentPoint = rightPointToCheck;
        }

        return null;
    }

    /**
     * A plain arithmetic mean. Callers guarantee a non-empty list, since a zero size would divide
     * to NaN. When a closed ring repeats its first position, that vertex counts twice.
     */
    private static Position getAverageOfPoints(List<Position> geoPoints) {
        double averageLat = 0.0, averageLng = 0.0;
        for (Position geoPoint : geoPoints) {
            averageLng += geoPoint.getLongitude();
            averageLat += geoPoint.getLatitude();
        }
        averageLat /= geoPoints.size();
        averageLng /= geoPoints.size();

        return new Position(averageLat, averageLng);
    }

    /**
     * Uses the even-odd rule, so a point lying exactly on an edge or vertex may be reported either
     * way.
     */
    public static boolean isPointInsidePolygon(List<Position> polygon, Position geoPoint) {
        return pnpoly(polygon, geoPoint);
    }

    // Ray casting: toggles for every polygon edge crossed by a ray from the point
    private static boolean pnpoly(List<Position> polygon, Position geoPoint) {
        double testx = geoPoint.getLongitude();
        double testy = geoPoint.getLatitude();

        int nvert = polygon.size();

        int i, j;
        boolean c = false;
        // j trails i by one, starting at the last vertex, so the edge that closes the ring is also
        // tested; a repeated closing position only adds a zero-length edge that never straddles
        // testy. Because the straddle check requires the two latitudes to differ, the division
        // never divides by zero. The right-hand side is the longitude where the edge crosses
        // latitude testy, and it counts only when it lies east of the point. An empty list skips
        // the loop and gives false.
        for (i = 0, j = nvert - 1; i < nvert; j = i++) {
            if (((polygon.get(i).getLatitude() > testy) != (polygon.get(j).getLatitude() > testy))
                    && (testx < (polygon.get(j).getLongitude() - polygon.get(i).getLongitude()) * (testy - polygon.get(i).getLatitude()) / (polygon.get(j).getLatitude() - polygon.get(i).getLatitude()) + polygon.get(i).getLongitude())) {
                c = !c;
            }
        }
        return c;
    }
}
