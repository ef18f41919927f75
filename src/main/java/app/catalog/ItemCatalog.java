/*
 * Holds catalog items in a public list that starts empty.
 */
package app.catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries to choose from, in the order they are listed.
 */
public class ItemCatalog {
    public List<CatalogItem> items = new ArrayList<CatalogItem>();
}
