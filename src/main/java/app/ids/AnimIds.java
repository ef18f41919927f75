/*
 * Names an animation id; rotate points at R.anim.spinner.
 */
package app.ids;

import com.quanenor.tma.R;

/** Animations by name (aapt's R). */
public final class AnimIds {
    public static final int rotate = R.anim.spinner;
}
