/*
 * A tree node whose color is always RED; key, value and children come from TreeEntry.
 */
package sortedmap;

public class RedNode extends TreeEntry {

    public RedNode(Object key, Object value, TreeNode left, TreeNode right) {
        super(key, value, left, right) ;
    }

    @Override
    Color color() {
        return Color.RED ;
    }
}
