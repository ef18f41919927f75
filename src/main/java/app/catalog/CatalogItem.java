/*
 * A plain holder pairing a name with an amount as a double.
 */
package app.catalog;

/**
 * An entry of a catalog: its name and its amount.
 */
public class CatalogItem {
    public String name;
    public double amount;
}
