/*
 * Builds hard-coded sample routes in Gdańsk and Wrocław. Each is a Route made from a closed
 * outline of coordinates, whose last point repeats the first, and a list of named stops with their
 * own coordinates. Every builder creates new lists and objects on each call. buildAllRoutes
 * collects the three builders' results into one list.
 */
package app.core;

import app.routes.Route;
import app.routes.Stop;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteSamples {
    /**
     * Five outline points enclose a small quadrilateral, and each stop's label copies its name.
     */
    public static Route buildAirportStopsRoute() {
        List<Coordinate> routePoints = new ArrayList<Coordinate>();
        routePoints.add(new Coordinate(54.348950, 18.653119));
        routePoints.add(new Coordinate(54.348443, 18.656136));
        routePoints.add(new Coordinate(54.347699, 18.655444));
        routePoints.add(new Coordinate(54.348243, 18.652451));
        routePoints.add(new Coordinate(54.348950, 18.653119));

        List<Stop> routeStops = new ArrayList<Stop>();
        Stop stopA = new Stop();
        stopA.setName("Ławnicza");
        stopA.setCity("Gdańsk");
        // The label is read back from the name just set, so setName must come first.
        stopA.setLabel(stopA.getName());
        stopA.setNumber("3");
        stopA.setLatitude(54.348);
        stopA.setLongitude(18.652171);
        routeStops.add(stopA);

        Stop stopB = new Stop();
        stopB.setName("Piwna");
        stopB.setCity("Gdańsk");
        stopB.setLabel(stopB.getName());
        stopB.setNumber("32");
        stopB.setLatitude(54.349473);
        stopB.setLongitude(18.652747);
        routeStops.add(stopB);

        Stop stopC = new Stop();
        stopC.setName("Ogarna");
        stopC.setCity("Gdańsk");
        stopC.setLabel(stopC.getName());
        stopC.setNumber("6");
        stopC.setLatitude(54.347117);
        stopC.setLongitude(18.654465);
        routeStops.add(stopC);

        // This uses the same route name as buildAirportTerminalsRoute, so the two airport routes
        // differ only in outline and stops.
        String routeName = "Lotnisko Gdańsk";

        return new Route(routeName, routePoints, routeStops);
    }

    /**
     * Six outline points, the sixth repeating the first, and four stops whose numbers are empty
     * strings rather than null.
     */
    public static Route buildAirportTerminalsRoute() {
        List<Coordinate> routePoints = new ArrayList<Coordinate>();
        routePoints.add(new Coordinate(54.384309, 18.462743));
        routePoints.add(new Coordinate(54.382900, 18.471016));
        routePoints.add(new Coordinate(54.377448, 18.482934));
        routePoints.add(new Coordinate(54.372986, 18.479061));
        routePoints.add(new Coordinate(54.379165, 18.454763));
        routePoints.add(new Coordinate(54.384309, 18.462743));

        List<Stop> routeStops = new ArrayList<Stop>();

        Stop stopA = new Stop();
        stopA.setName("Lotnisko - Terminal T1");
        stopA.setCity("Gdańsk");
        stopA.setLabel(stopA.getName());
        stopA.setNumber("");
        stopA.setLatitude(54.380833);
        stopA.setLongitude(18.468574);
        routeStops.add(stopA);

        Stop stopB = new Stop();
        stopB.setName("Lotnisko - Terminal T2");
        stopB.setCity("Gdańsk");
        stopB.setLabel(stopB.getName());
        stopB.setNumber("");
        stopB.setLatitude(54.382655);
        stopB.setLongitude(18.465749);
        routeStops.add(stopB);

        Stop stopC = new Stop();
        stopC.setName("Lotnisko - hotel Hampton by Hilton");
        stopC.setCity("Gdańsk");
        stopC.setLabel(stopC.getName());
        stopC.setNumber("");
        stopC.setLatitude(54.382828);
        stopC.setLongitude(18.469191);
        routeStops.add(stopC);

        Stop stopD = new Stop();
        stopD.setName("Lotnisko - PLL LOT s.a.");
        stopD.setCity("Gdańsk");
        stopD.setLabel(stopD.getName());
        stopD.setNumber("");
        stopD.setLatitude(54.380912);
        stopD.setLongitude(18.473169);
        routeStops.add(stopD);

        String name = "Lotnisko Gdańsk";

        return new Route(name, routePoints, routeStops);
    }

    /**
     * Raw List return type. The contents are Route objects in the order market square, airport
     * terminals, airport stops, and a new list is built on every call.
     */
    public static List buildAllRoutes() {
        List<Route> allRoutes = new ArrayList<Route>();

        allRoutes.add(buildMarketSquareRoute());
        allRoutes.add(buildAirportTerminalsRoute());
        allRoutes.add(buildAirportStopsRoute());

        return allRoutes;
    }

    public static Route buildMarketSquareRoute() {
        // A rectangle of four corners, closed by returning to the first, spanning about 0.0024
        // degrees of latitude by 0.004 degrees of longitude.
        List<Coordinate> routePoints = new ArrayList<Coordinate>();
        routePoints.add(new Coordinate(51.111190, 17.030030));
        routePoints.add(new Coordinate(51.111190, 17.034000));
        routePoints.add(new Coordinate(51.108800, 17.034000));
        routePoints.add(new Coordinate(51.108800, 17.030030));
        routePoints.add(new Coordinate(51.111190, 17.030030)); // and back again

        List<Stop> routeStops = new ArrayList<Stop>();

        // Unlike the airport routes, these stops use a short label distinct from the full name.
        Stop stop1 = new Stop();
        stop1.setName("Plac Solny obok Guinnessa");
        stop1.setCity("Wrocław");
        stop1.setLabel("Plac Solny");
        stop1.setNumber("6");
        stop1.setLatitude(51.109832);
        stop1.setLongitude(17.029010);
        routeStops.add(stop1);

        Stop stop2 = new Stop();
        stop2.setName("Skrzyżowanie ulic św. Mikołaja i Kiełbaśniczej");
        stop2.setCity("Wrocław");
        stop2.setLabel("św. Mikołaja");
        stop2.setNumber("7");
        stop2.setLatitude(51.111285);
        stop2.setLongitude(17.029540);
        routeStops.add(stop2);

        String name = "Rynek Wrocław";

        return new Route(name, routePoints, routeStops);
    }
}
