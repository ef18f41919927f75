package resources;

import com.quanenor.tma.R;

/** View ids of the start screen. */
public final class ViewIds {
    public static final int splashLogo = R.id.splashLogo;
    public static final int splashLoadingLayout = R.id.splashLoadingLayout;
    public static final int backImage = R.id.backImage;
    public static final int enterVoucherButton = R.id.enterVoucherButton;
    public static final int cardInfo = R.id.cardInfo;
    public static final int voucherList = R.id.voucherList;
    public static final int loadingView = R.id.loadingView;
    public static final int loadingLogo = R.id.loadingLogo;
    public static final int emptyText = R.id.emptyText;
}
