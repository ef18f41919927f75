/*
 * Checks the routes that RouteSamples.buildAllRoutes returns: each must end on exactly the point
 * it starts from, and their names, point counts and first stop names must match, in order.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import app.routes.Route;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RouteSamplesTest {

    @Test
    public void buildsClosedRoutesWithTheirStops() {
        List<Route> routes = RouteSamples.buildAllRoutes();
        List<String> summary = new ArrayList<>();
        for (Route route : routes) {
            Coordinate first = route.points.get(0), last = route.points.get(route.points.size() - 1);
            // A delta of 0 demands identical doubles, so the closing point must repeat the first
            // coordinate exactly.
            assertEquals(first.latitude, last.latitude, 0);
            assertEquals(first.longitude, last.longitude, 0);
            summary.add(route.name + ":" + route.points.size() + ":" + route.stops.get(0).getName());
        }
        assertEquals(List.of("Rynek Wrocław:5:Plac Solny obok Guinnessa",
                "Lotnisko Gdańsk:6:Lotnisko - Terminal T1", "Lotnisko Gdańsk:5:Ławnicza"), summary);
        // Building the market square route again must give a new stops list, not the list held by
        // the first route of the earlier call.
        assertNotSame(routes.get(0).stops, RouteSamples.buildMarketSquareRoute().stops);
    }
}
