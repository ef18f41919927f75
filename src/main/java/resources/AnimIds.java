/*
 * Gives the start and payment screens' animation ids names. loading is the same spinner animation
 * as res.AnimIds.rotate.
 */
package resources;

import com.quanenor.tma.R;

/** Animation ids of the start and payment screens. */
public final class AnimIds {
    public static final int logoAnimation = R.anim.logo_animation;
    public static final int loading = R.anim.spinner;
}
