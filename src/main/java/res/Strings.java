package res;

import com.quanenor.tma.R;

/** String ids (aapt's R under the name the screens use). */
public final class Strings {
    public static final int acceptTerms = R.string.acceptTerms;
    public static final int makeLogin = R.string.makeLogin;
    public static final int makeLoginNext = R.string.makeLoginNext;
    public static final int loginSubmit = R.string.loginSubmit;
    public static final int phrase3 = R.string.phrase3;
    public static final int phrase4 = R.string.phrase4;
    public static final int verificationAccept = R.string.verificationAccept;
    public static final int makeLoginLater = R.string.makeLoginLater;
    public static final int sending = R.string.sending;
    public static final int errorSelect = R.string.errorSelect;
    public static final int wrongCode = R.string.wrongCode;
    public static final int pleaseWait = R.string.pleaseWait;
    public static final int noPaymentOptions = R.string.noPaymentOptions;
    public static final int dateFrom = R.string.dateFrom;
    public static final int dateTo = R.string.dateTo;
}
