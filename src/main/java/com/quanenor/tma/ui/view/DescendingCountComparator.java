package com.quanenor.tma.ui.view;

import java.util.Comparator;

import model.Address;

/**
 * Sorts by the count field in descending order
 */
public class DescendingCountComparator implements Comparator {

    /**
     * Negative when x has the larger count, so larger counts sort first; for example, x.usageCount 5 and
     * y.usageCount 2 give -3, placing x before y.
     */
    public int compareCounts(Address x, Address y) {
        return y.usageCount - x.usageCount; // Descending order
    }

    /**
     * Raw Comparator: any argument that is not an Address throws ClassCastException.
     */
    @Override
    public int compare(Object o1, Object o2) {
        return compareCounts((Address) o1, (Address) o2);
    }
}
