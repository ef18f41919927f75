/*
 * Compares TreeSortedMap with java.util.TreeMap on the same entries: size, iteration order, first
 * and last keys, lookups, tails and ranges. Keys come from a formula that leaves gaps, so lookups
 * and range bounds hit both stored and absent keys.
 */
package sortedmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.junit.Test;

public class TreeSortedMapTest {

    private static final Comparator<Integer> ORDER = Comparator.naturalOrder();

    /**
     * Drains a raw iterator into a list so its entries can be compared by equals with TreeMap's
     * entrySet.
     */
    private static List<Map.Entry> entries(Iterator it) {
        List<Map.Entry> list = new ArrayList<>();
        while (it.hasNext()) list.add((Map.Entry) it.next());
        return list;
    }

    private static void assertSame(NavigableMap<Integer, String> expected, SortedMapBase map) {
        assertEquals(expected.size(), map.size());
        assertEquals(new ArrayList<>(expected.entrySet()), entries(map.iterator()));
        // First and last keys are compared only for a non-empty map, where TreeMap's firstKey
        // would throw.
        if (!expected.isEmpty()) {
            assertEquals(expected.firstKey(), map.firstKey());
            assertEquals(expected.lastKey(), map.lastKey());
        }
    }

    @Test
    public void behavesLikeTreeMap() {
        for (int n = 0; n < 70; n++) {
            Map<Integer, String> from = new HashMap<>();
            // Keys spread over three bands out of insertion order: i=1 gives 2+100=102, i=2 gives
            // 4+200=204, i=3 gives 6+0=6.
            for (int i = 0; i < n; i++) from.put(i * 2 + (i * 7) % 3 * 100, "v" + i);
            TreeMap<Integer, String> expected = new TreeMap<>(from);
            TreeSortedMap map = TreeSortedMap.fromMap(from, ORDER);

            assertSame(expected, map);
            // k runs from -1 to past the largest key, so every case below, between and above the
            // stored keys is covered.
            for (int k = -1; k < 2 * n + 200; k++) {
                assertEquals(expected.containsKey(k), map.containsKey(k));
                assertEquals(expected.get(k), map.get(k));
                assertEquals(new ArrayList<>(expected.tailMap(k, true).entrySet()), entries(map.iteratorFrom(k)));
                // map.subMap(k, k+9) is checked as the range from k inclusive to k+9 exclusive.
                assertSame(expected.subMap(k, true, k + 9, false), map.subMap(k, k + 9));
            }
            for (Integer k : expected.keySet()) assertSame(expected.tailMap(k, true), map.tailMap(k));
        }
    }

    @Test
    public void tailMapOfAKeyNotStoredStartsAtTheNextKey() {
        TreeMap<Integer, String> expected = new TreeMap<>(Map.of(10, "a", 20, "b", 30, "c"));
        TreeSortedMap map = TreeSortedMap.fromMap(expected, ORDER);
        // 15 falls between keys, 5 before the first and 35 after the last, which gives an empty
        // tail.
        assertSame(expected.tailMap(15, true), map.tailMap(15));
        assertSame(expected.tailMap(5, true), map.tailMap(5));
        assertSame(expected.tailMap(35, true), map.tailMap(35));
    }

    @Test
    public void fromSortedReadsValuesThroughKeyRange() {
        List<Integer> keys = new ArrayList<>(Arrays.asList(3, 1, 2));
        Map<String, String> from = Map.of("k1", "a", "k2", "b", "k3", "c");
        TreeSortedMap map = TreeSortedMap.fromSorted(keys, from, key -> "k" + key, ORDER);

        // fromSorted sorts the caller's key list in place.
        assertEquals(Arrays.asList(1, 2, 3), keys);
        // Values are fetched through the key function, so key 2 reads entry "k2".
        assertEquals("b", map.get(2));
        assertFalse(map.containsKey(4));
    }
}
