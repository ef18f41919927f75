/*
 * A sorted map backed by a red-black tree of TreeNode objects that is built once from a key list
 * and a value map; the methods here only read it. Lookups walk down from the root using the stored
 * comparator. subMap and tailMap wrap subtrees in new maps, and iteration is handed to
 * TreeIterator. To build the tree, TreeBuilder sorts the keys and links perfect subtrees, each
 * with a black or red head, in a chain. The sizes of those subtrees come from the binary digits of
 * the key count plus one, and each value is fetched through a KeyRange.
 */
package sortedmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TreeSortedMap extends SortedMapBase {

    private TreeNode root ;
    private Comparator comparator ;

    public static TreeSortedMap fromSorted(List keys, Map from, SortedMapUtil.KeyRange keyRange, Comparator comparator) {

        return TreeBuilder.build(keys, from, keyRange, comparator) ;

    }

    public static TreeSortedMap fromMap(Map from, Comparator comparator) {
        return TreeBuilder.build(
                new ArrayList(from.keySet()),
                from,
                SortedMapUtil.identityRange(),
                comparator
                ) ;
    }


    /**
     * A plain binary search from the root. It returns null on reaching an empty node, so a missing
     * key and an empty map give the same answer to containsKey and get.
     */
    private TreeNode findNode(Object key) {

        TreeNode cursor = root ;

        while (! cursor.isEmpty()) {

            int c = this.comparator.compare(key, cursor.getKey()) ;

            if (c < 0)
                cursor = cursor.left() ;
            else if (c == 0)
                return cursor  ;
            else
                cursor = cursor.right() ;
        }
        return null ;


    }

    @Override
    public boolean containsKey(Object key) {
        return findNode(key) != null ;
    }

    @Override
    public Object get(Object key) {
        TreeNode node = findNode(key) ;
        return (node != null) ? node.getValue() : null ;
    }

    @Override
    public Comparator comparator() {
        return comparator ;
    }

    @Override
    public boolean isEmpty() {
        return root.isEmpty() ;
    }

    @Override
    public Iterator iterator() {
        return new TreeIterator(root, null, comparator, false) ;

    }

    @Override
    public Object firstKey() {
        return root.first().getKey() ;
    }

    @Override
    public Object lastKey() {
        return root.last().getKey() ;
    }

    @Override
    public SortedMapBase subMap(Object fromKey, Object toKey) {
        // The new map keeps this comparator; its root is the subTree result after a replace call
        // that sets the colour to BLACK.
        TreeNode node = root.subTree(fromKey, toKey, comparator)
                .replace(null, null, TreeNode.Color.BLACK, null, null) ;

        return new TreeSortedMap(node, comparator) ;
    }

    @Override
    public Iterator iteratorFrom(Object key) {
        return new TreeIterator(root, key, comparator, false) ;

    }

    @Override
    public SortedMapBase tailMap(Object key) {
        // An empty map returns itself, so tailTree is never called on an empty root.
        if (isEmpty())
            return this ;

        TreeNode node = root.tailTree(key, comparator)
                .replace(null, null, TreeNode.Color.BLACK, null, null) ;

        return new TreeSortedMap(node, comparator) ;
    }

    @Override
    public int size() {
        return root.size() ;
    }

    /**
     * Private, so maps are created only through the factories, TreeBuilder and the sub-map
     * methods.
     */
    private TreeSortedMap(TreeNode root, Comparator comparator) {
        this.root = root ;
        this.comparator = comparator ;
    }

    /* Bottom up build of a red black tree from the sorted keys */
    private static class TreeBuilder {
        private TreeEntry root ;
        private TreeEntry last ;
        private final List items ;
        private final Map valueMap ;
        private final SortedMapUtil.KeyRange keyRange ;

        private TreeBuilder(List items, Map valueMap, SortedMapUtil.KeyRange keyRange) {
            this.items = items ;
            this.valueMap = valueMap ;
            this.keyRange = keyRange ;
        }

        /**
         * Builds a perfect black subtree over length keys starting at start, using the middle key
         * as the root. appendNode passes lengths of the form 2^k - 1; for example, length 3 puts
         * start + 1 at the root with start and start + 2 as its leaves.
         */
        private TreeNode buildSubtree(int start, int length) {
            if (length == 0)
                return EmptyNode.instance() ;
            if (length == 1) {
                Object key = items.get(start) ;
                return new BlackNode(key, valueOf(key), null, null) ;
            }

            int subLen = length / 2 ;
            int mid = start + subLen ;

            TreeNode left = buildSubtree(start, subLen) ;
            TreeNode right = buildSubtree(mid + 1, subLen) ;

            Object key = items.get(mid) ;
            return new BlackNode(key, valueOf(key), left, right) ;
        }

        public static TreeSortedMap build(List keys, Map from, SortedMapUtil.KeyRange keyRange, Comparator comparator) {

            TreeBuilder tb = new TreeBuilder(keys, from, keyRange) ;

            // The list is sorted in place, and the builder holds the same list, so every index
            // used below refers to sorted order. fromMap passes a fresh copy of the key set, while
            // fromSorted sorts the caller's own list.
            Collections.sort(keys, comparator);

            // i moves down from the key count, and each run takes its keys from the upper end of
            // the list. For 4 keys, the black run of 2 takes indexes 2 and 3, then the red run of
            // 1 takes index 1 for its black node and index 0 for its red node.
            int i = keys.size() ;
            for (Object item : new RunIterable(keys.size()) ) {
                Run run = (Run) item ;

                i = i - run.length ;
                // A red run places two nodes: a black one over the upper block and a red one over
                // the block just below it. Each has a perfect right subtree of length - 1 keys.
                if (run.isBlack)
                    tb.appendNode(TreeNode.Color.BLACK, run.length , i) ;
                else {
                    tb.appendNode(TreeNode.Color.BLACK, run.length , i) ;
                    i = i - run.length ;
                    tb.appendNode(TreeNode.Color.RED, run.length , i) ;
                }

            }

            // An empty key list produces no runs and leaves root null, so the shared empty node is
            // used in its place.
            return new TreeSortedMap(
                    (tb.root != null) ? tb.root : EmptyNode.instance(),
                    comparator) ;
        }


        static class RunIterable implements Iterable {

            private final int height ;
            private long bits ;


            /**
             * For n keys, height is floor(log2(n + 1)) and bits keeps the binary digits of n + 1
             * below the highest one. For example, n = 4 gives 5 = 101, so height is 2 and bits is
             * 01.
             */
            public RunIterable(int i) {
                i = i+1 ;
                height = (int) Math.floor(Math.log(i) / Math.log(2)) ;
                bits = ((long) Math.pow(2, height) - 1) &
                        i ;
            }

            @Override
            public Iterator iterator() {
                return new Iterator() {
                    private int bit = height - 1 ;

                    @Override
                    public boolean hasNext() {
                        return bit >= 0 ;
                    }

                    @Override
                    public Run next() {
                        // Bits are read from height - 1 down to 0. A clear bit gives a black run
                        // of 2^bit, and a set bit gives a red run of the same length. For n = 4
                        // this yields black 2 then red 1, which places 2 + 2 * 1 = 4 keys.
                        long mask = bits & 1 << bit ;

                        Run r = new Run() ;
                        r.isBlack = (mask == 0) ;
                        r.length = (int) Math.pow(2, bit) ;

                        bit = bit - 1 ;

                        return r ;
                    }

                    @Override
                    public void remove() {

                    }
                };
            }
        }

        static class Run {
            public boolean isBlack ;
            public int length ;
        }

        /**
         * Creates the node for key i with no left child and a perfect right subtree over keys i +
         * 1 to i + length - 1. The first node becomes the root, and each later one is handed to
         * the previous node's append.
         */
        private void appendNode(TreeNode.Color nodeColor, int length, int i) {

            TreeNode right = buildSubtree(i+1, length - 1) ;

            Object key = items.get(i) ;
            TreeEntry node = (nodeColor == TreeNode.Color.RED) ?
                    new RedNode(key, valueOf(key), null, right) :
                    new BlackNode(key, valueOf(key), null, right) ;

            if (root == null) {
                root = node ;
                last = node ;
            } else {
                last.append(node) ;
                last = node ;
            }

        }

        /**
         * The stored key is passed through keyRange.toKey before the value lookup; fromMap
         * supplies SortedMapUtil.identityRange() for this.
         */
        private Object valueOf(Object key) {
            return valueMap.get(keyRange.toKey(key));
        }
    }


}
