/*
 * Gives the order form's rotate animation id, which is the spinner animation.
 */
package res;

import com.quanenor.tma.R;

/** Animation ids of the order form (aapt's R). */
public final class AnimIds {
    public static final int rotate = R.anim.spinner;
}
