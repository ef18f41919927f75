/*
 * Gives the view ids of the start, voucher accounts and payment screens camelCase names, each
 * matching the R.id field of the same name. loadingView, backButton and loadingImage are also in
 * res.Ids, and they resolve to the same R.id values there.
 */
package resources;

import com.quanenor.tma.R;

/** View ids of the start and payment screens. */
public final class ViewIds {
    /**
     * These ids belong to the start screen's splash.
     */
    public static final int splashLogo = R.id.splashLogo;
    public static final int splashLoadingLayout = R.id.splashLoadingLayout;
    /**
     * These ids belong to the voucher accounts screen.
     */
    public static final int backImage = R.id.backImage;
    public static final int enterVoucherButton = R.id.enterVoucherButton;
    public static final int cardInfo = R.id.cardInfo;
    public static final int voucherList = R.id.voucherList;
    public static final int loadingView = R.id.loadingView;
    public static final int loadingLogo = R.id.loadingLogo;
    public static final int emptyText = R.id.emptyText;
    public static final int backButton = R.id.backButton;
    /**
     * From here on the ids belong to the payment screen: its panels, then its buttons, then its
     * texts and inputs.
     */
    public static final int infoPanel = R.id.infoPanel;
    public static final int footerPanel = R.id.footerPanel;
    public static final int inputPanel = R.id.inputPanel;
    public static final int summaryPanel = R.id.summaryPanel;
    public static final int actionPanel = R.id.actionPanel;
    public static final int waitingPanel = R.id.waitingPanel;
    public static final int processingPanel = R.id.processingPanel;
    public static final int loadingPanel = R.id.loadingPanel;
    public static final int retryButton = R.id.retryButton;
    public static final int confirmButton = R.id.confirmButton;
    public static final int cancelButton = R.id.cancelButton;
    public static final int supportButton = R.id.supportButton;
    public static final int statusText = R.id.statusText;
    public static final int amountText = R.id.amountText;
    public static final int dateText = R.id.dateText;
    public static final int totalText = R.id.totalText;
    public static final int messageText = R.id.messageText;
    public static final int helpLink = R.id.helpLink;
    public static final int loadingImage = R.id.loadingImage;
    public static final int inputField = R.id.inputField;
    public static final int agreeCheckbox = R.id.agreeCheckbox;
}
