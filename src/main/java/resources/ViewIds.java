package resources;

import com.quanenor.tma.R;

/** View ids of the start screen. */
public final class ViewIds {
    public static final int splashLogo = R.id.splashLogo;
    public static final int splashLoadingLayout = R.id.splashLoadingLayout;
}
