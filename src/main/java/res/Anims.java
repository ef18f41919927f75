/*
 * Gives the spinner animation the name rotate, the same id as res.AnimIds.rotate.
 */
package res;

import com.quanenor.tma.R;

/** Animation ids (aapt's R under the name the screens use). */
public final class Anims {
    public static final int rotate = R.anim.spinner;
}
