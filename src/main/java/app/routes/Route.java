/*
 * Pairs a route name with its path points and its stops, all fixed at construction.
 */
package app.routes;

import app.core.Coordinate;

import java.util.List;

/**
 * A named route: the points of its path and the stops along it.
 */
public class Route {
    public final String name;
    public final List<Coordinate> points;
    public final List<Stop> stops;

    /**
     * The lists are stored as given, not copied, so later changes the caller makes to them show
     * through this route.
     */
    public Route(String name, List<Coordinate> points, List<Stop> stops) {
        this.name = name;
        this.points = points;
        this.stops = stops;
    }
}
