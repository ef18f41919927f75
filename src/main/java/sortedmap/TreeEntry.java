/*
 * A non-empty tree node with a key, a value and two children; the subclass gives the color.
 * Queries recurse through the children, and the EmptyNode at the leaves ends each recursion. Range
 * operations build new nodes through replace, so the tree they started from is left unchanged.
 */
package sortedmap;

import java.util.Comparator;

/**
 * Node holding a key and its value. A null child is the empty node.
 */
public abstract class TreeEntry implements TreeNode {

    private final Object key ;
    private final Object value ;
    /**
     * left is not final only so append can relink it while a tree is built; right never changes.
     */
    private TreeNode left ;
    private final TreeNode right ;

    TreeEntry(Object key, Object value, TreeNode left, TreeNode right) {
        this.key = key ;
        this.value = value ;
        // Null children become the shared empty node, so left() and right() never return null.
        this.left = (left != null) ? left : EmptyNode.instance() ;
        this.right = (right != null) ? right : EmptyNode.instance() ;
    }

    abstract Color color() ;

    /** Sets the left child; the builder uses it while it links the nodes. */
    void append(TreeEntry node) {
        left = node ;
    }

    @Override
    public boolean isEmpty() {
        return false ;
    }

    @Override
    public Object getKey() {
        return key ;
    }

    @Override
    public Object getValue() {
        return value ;
    }

    @Override
    public TreeNode left() {
        return left ;
    }

    @Override
    public TreeNode right() {
        return right ;
    }

    @Override
    public TreeNode first() {
        // Follows left children down to the smallest key; the recursion is as deep as the tree.
        return left.isEmpty() ? this : left.first() ;
    }

    @Override
    public TreeNode last() {
        return right.isEmpty() ? this : right.last() ;
    }

    @Override
    public int size() {
        // Counts every node on each call, so its cost grows with the tree; nothing is cached.
        return left.size() + 1 + right.size() ;
    }

    @Override
    public TreeNode subTree(Object fromKey, Object toKey, Comparator comparator) {
        return range(this, fromKey, toKey, comparator) ;
    }

    @Override
    public TreeNode tailTree(Object key, Comparator comparator) {
        return range(this, key, null, comparator) ;
    }

    /** Drops the nodes outside [fromKey, toKey); a null bound is open. */
    private static TreeNode range(TreeNode node, Object fromKey, Object toKey, Comparator comparator) {
        if (node.isEmpty())
            return node ;
        // A key below fromKey puts this node and its whole left subtree out of range, so only the
        // right subtree can hold matches.
        if (fromKey != null && comparator.compare(node.getKey(), fromKey) < 0)
            return range(node.right(), fromKey, toKey, comparator) ;
        // A key at or above toKey puts this node and its right subtree out of range, since toKey
        // itself is excluded.
        if (toKey != null && comparator.compare(node.getKey(), toKey) >= 0)
            return range(node.left(), fromKey, toKey, comparator) ;

        // Keys in the left subtree are below this node, which is below toKey, so only the lower
        // bound still applies there; on the right side only the upper bound applies. Example: the
        // tree 1..7 with root 4 and subTree(2, 5) keeps 2 and 3 on the left and drops 5, 6 and 7,
        // leaving 4 with left child 2 (right child 3) and an empty right side.
        TreeNode left = range(node.left(), fromKey, null, comparator) ;
        TreeNode right = range(node.right(), null, toKey, comparator) ;
        // Null key, value and color keep this node's own; only the trimmed children change, in a
        // new node.
        return node.replace(null, null, null, left, right) ;
    }

    @Override
    public TreeNode replace(Object key, Object value, Color color, TreeNode left, TreeNode right) {
        // Because null means "keep", replace cannot set a key, value or child to null.
        Object k = (key != null) ? key : this.key ;
        Object v = (value != null) ? value : this.value ;
        TreeNode l = (left != null) ? left : this.left ;
        TreeNode r = (right != null) ? right : this.right ;
        Color c = (color != null) ? color : color() ;
        // The color chooses the class: RED builds a RedNode and anything else a BlackNode.
        return (c == Color.RED) ? new RedNode(k, v, l, r) : new BlackNode(k, v, l, r) ;
    }
}
