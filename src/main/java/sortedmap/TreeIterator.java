/*
 * Walks a TreeNode tree lazily in key order, or in reverse, using a stack of nodes still to be
 * returned. The constructor fills the stack with the path to the start position. Each next() pops
 * the top node, then pushes the nearest-first path of its far subtree (the right one forwards, the
 * left one in reverse). The stack never holds more nodes than the tree is deep.
 */
package sortedmap;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Walks the tree in key order (or backwards when reverse), giving a Map.Entry per node. It starts
 * at startKey, or at the next key after it in the walking direction; a null startKey starts at the
 * first (last) key.
 */
public class TreeIterator implements Iterator {

    /**
     * The top of the stack is always the next node to return; the stack empties when the walk is
     * done.
     */
    private final Deque<TreeNode> stack = new ArrayDeque<>() ;
    private final boolean reverse ;

    public TreeIterator(TreeNode root, Object startKey, Comparator comparator, boolean reverse) {
        this.reverse = reverse ;

        TreeNode node = root ;
        while (! node.isEmpty()) {
            // With a null startKey, c stays 1, so every node counts as "at or past the start" and
            // the loop runs down the whole leftmost path (rightmost in reverse).
            int c = 1 ;
            if (startKey != null)
                c = reverse ? comparator.compare(startKey, node.getKey())
                        : comparator.compare(node.getKey(), startKey) ;

            // Nodes before the start are skipped and never pushed, together with their near
            // subtree. Example: keys 2, 4, 6 with root 4 and startKey 3 forwards. At 4, c > 0, so
            // 4 is pushed and the walk goes left; at 2, c < 0, so it goes right and hits the empty
            // node. The stack is [4], and the walk yields 4, then 6.
            if (c < 0) {
                node = reverse ? node.left() : node.right() ;
            } else {
                stack.push(node) ;
                // An exact match is the first node to return; the ancestors already pushed follow
                // it.
                if (c == 0)
                    break ;
                node = reverse ? node.right() : node.left() ;
            }
        }
    }

    @Override
    public boolean hasNext() {
        return ! stack.isEmpty() ;
    }

    @Override
    public Map.Entry next() {
        if (stack.isEmpty())
            throw new NoSuchElementException() ;

        TreeNode node = stack.pop() ;
        TreeNode next = reverse ? node.left() : node.right() ;
        // Pushes the path toward the nearest key in the next subtree, so the top stays the next
        // key in order.
        while (! next.isEmpty()) {
            stack.push(next) ;
            next = reverse ? next.right() : next.left() ;
        }
        // Returns a new immutable entry: setValue throws UnsupportedOperationException, and the
        // tree is not exposed through it.
        return new AbstractMap.SimpleImmutableEntry(node.getKey(), node.getValue()) ;
    }
}
