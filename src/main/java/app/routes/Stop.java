/*
 * Holds one stop's fields, filled in one at a time through setters with no checks.
 */
package app.routes;

/**
 * A stop on a route: its name, short label, address and position.
 */
public class Stop {
    /**
     * Strings start as null and both coordinates as 0.0 until their setters run; only the name has
     * a getter.
     */
    private String name;
    private String label;
    private String city;
    private String number;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
