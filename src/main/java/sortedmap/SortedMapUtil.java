/*
 * Holds the KeyRange hook and a shared identity KeyRange that hands back each key unchanged.
 */
package sortedmap;

public class SortedMapUtil {

    /** Turns a key of the sorted map into the key its value is stored under in the source map. */
    public interface KeyRange {
        Object toKey(Object key) ;
    }

    /**
     * It is stateless, so one instance serves every caller of identityRange().
     */
    private static final KeyRange IDENTITY = new KeyRange() {
        @Override
        public Object toKey(Object key) {
            return key ;
        }
    } ;

    public static KeyRange identityRange() {
        return IDENTITY ;
    }
}
