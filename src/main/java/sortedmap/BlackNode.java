/*
 * A tree node whose color is always BLACK; key, value and children come from TreeEntry.
 */
package sortedmap;

public class BlackNode extends TreeEntry {

    public BlackNode(Object key, Object value, TreeNode left, TreeNode right) {
        super(key, value, left, right) ;
    }

    @Override
    Color color() {
        return Color.BLACK ;
    }
}
