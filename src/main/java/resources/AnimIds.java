package resources;

import com.quanenor.tma.R;

/** Animation ids of the start screen. */
public final class AnimIds {
    public static final int logoAnimation = R.anim.logo_animation;
}
