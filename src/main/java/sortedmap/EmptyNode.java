/*
 * The shared empty tree, used as every absent child. Each query answers as an empty tree would,
 * with size 0 and a null key and value. Navigation, range and replace calls all return this same
 * node, so recursive code can stop on isEmpty() instead of checking for null.
 */
package sortedmap;

import java.util.Comparator;

public class EmptyNode implements TreeNode {

    /**
     * The only instance; the private constructor keeps others from being made.
     */
    private static final EmptyNode INSTANCE = new EmptyNode() ;

    public static EmptyNode instance() {
        return INSTANCE ;
    }

    private EmptyNode() {
    }

    @Override
    public boolean isEmpty() {
        return true ;
    }

    @Override
    public Object getKey() {
        return null ;
    }

    @Override
    public Object getValue() {
        return null ;
    }

    /**
     * Both children are the node itself, so a walk that steps past a leaf stays on the empty node.
     */
    @Override
    public TreeNode left() {
        return this ;
    }

    @Override
    public TreeNode right() {
        return this ;
    }

    @Override
    public TreeNode first() {
        return this ;
    }

    @Override
    public TreeNode last() {
        return this ;
    }

    @Override
    public int size() {
        return 0 ;
    }

    @Override
    public TreeNode subTree(Object fromKey, Object toKey, Comparator comparator) {
        return this ;
    }

    @Override
    public TreeNode tailTree(Object key, Comparator comparator) {
        return this ;
    }

    /**
     * All arguments are ignored: a copy of the empty tree is still the empty tree.
     */
    @Override
    public TreeNode replace(Object key, Object value, Color color, TreeNode left, TreeNode right) {
        return this ;
    }
}
