/*
 * The contract shared by EmptyNode and by TreeEntry with its RedNode and BlackNode subclasses.
 * Range operations return new trees built through replace instead of changing nodes; only
 * TreeEntry.append relinks a node, while a tree is being built. Every absent child is the empty
 * node, so no method returns null for a child.
 */
package sortedmap;

import java.util.Comparator;

/**
 * Node of an immutable red black tree. The empty tree is EmptyNode.instance().
 */
public interface TreeNode {

    /**
     * The color picks which concrete class TreeEntry.replace builds.
     */
    enum Color { RED, BLACK }

    boolean isEmpty() ;

    Object getKey() ;

    Object getValue() ;

    TreeNode left() ;

    TreeNode right() ;

    /** Node with the smallest key, or the empty node. */
    TreeNode first() ;

    /** Node with the largest key, or the empty node. */
    TreeNode last() ;

    /**
     * Number of non-empty nodes below and including this one; 0 for the empty node.
     */
    int size() ;

    /** Tree of the keys from fromKey (included) to toKey (left out). */
    TreeNode subTree(Object fromKey, Object toKey, Comparator comparator) ;

    /** Tree of the keys from key (included) on. */
    TreeNode tailTree(Object key, Comparator comparator) ;

    /** Copy of this node; each null argument keeps this node's own part. */
    TreeNode replace(Object key, Object value, Color color, TreeNode left, TreeNode right) ;
}
