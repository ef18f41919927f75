/*
 * Declares the read-only queries of a sorted map whose key order is set by comparator(). No method
 * changes the map: subMap and tailMap return new maps of the same abstract type, and the iterators
 * walk entries in that key order.
 */
package sortedmap;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Read-only sorted map: lookups, first and last key, sub maps and iteration of Map.Entry in key
 * order.
 */
public abstract class SortedMapBase implements Iterable {

    public abstract boolean containsKey(Object key) ;

    public abstract Object get(Object key) ;

    /**
     * The ordering used for every key comparison, including the bounds of subMap, tailMap and
     * iteratorFrom.
     */
    public abstract Comparator comparator() ;

    public abstract boolean isEmpty() ;

    public abstract Iterator iterator() ;

    public abstract Object firstKey() ;

    public abstract Object lastKey() ;

    /** Keys from fromKey (included) to toKey (left out). */
    public abstract SortedMapBase subMap(Object fromKey, Object toKey) ;

    /** Iterates from key, or from the first key above it. */
    public abstract Iterator iteratorFrom(Object key) ;

    /** Keys from key (included) on. */
    public abstract SortedMapBase tailMap(Object key) ;

    public abstract int size() ;
}
