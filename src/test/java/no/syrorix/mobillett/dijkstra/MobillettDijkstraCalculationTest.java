package no.syrorix.mobillett.dijkstra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import no.syrorix.android.dijkstra.exception.PathNotFoundException;
import no.syrorix.mobillett.model.ZoneRelation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobillettDijkstraCalculationTest {

    /** A-B-C costs 2, the direct A-C costs 5; E-F is apart from the rest. */
    private final List<ZoneRelation> zones = Arrays.asList(
            ZoneRelation.mock("A", Arrays.asList("B"), 1),
            ZoneRelation.mock("B", Arrays.asList("C"), 1),
            ZoneRelation.mock("A", Arrays.asList("C"), 5),
            ZoneRelation.mock("E", Arrays.asList("F"), 1));

    @Test
    public void shortestPathIsTheCheapestOne() throws Exception {
        final MobillettDijkstraCalculation calculation = new MobillettDijkstraCalculation(zones, true);

        assertEquals(3, calculation.getShortestDistance("A", "C"));
        assertEquals(3, calculation.getShortestDistance("C", "A"));
        assertEquals(3, calculation.getShortestPathLength("A", "C"));
        assertEquals(1, calculation.getShortestDistance("A", "A"));
    }

    @Test
    public void unreachableZoneHasNoPath() {
        final MobillettDijkstraCalculation twoWay = new MobillettDijkstraCalculation(zones, true);
        final MobillettDijkstraCalculation oneWay = new MobillettDijkstraCalculation(zones, false);

        assertThrows(PathNotFoundException.class, () -> twoWay.getShortestDistance("A", "F"));
        assertThrows(PathNotFoundException.class, () -> twoWay.getShortestPathLength("A", "F"));
        assertThrows(PathNotFoundException.class, () -> oneWay.getShortestDistance("C", "A"));
        assertThrows(PathNotFoundException.class,
                () -> new MobillettDijkstraCalculation(null, true).getShortestDistance("A", "B"));
    }
}
