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
    public static final int ask_key_fail = R.string.ask_key_fail;
    public static final int deactivate_discount = R.string.deactivate_discount;
    public static final int msg_yes = R.string.msg_yes;
    public static final int msg_no = R.string.msg_no;
    public static final int maps_api_error = R.string.maps_api_error;
}
