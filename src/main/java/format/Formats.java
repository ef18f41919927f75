package format;

import com.quanenor.tma.R;
import com.quanenor.tma.application.App;

/**
 * Formatting of money for display.
 */
public abstract class Formats {

    public static String currencySymbol() {
        return App.getInstance().getString(R.string.currency_symbol);
    }

    /** An amount already written out, followed by the currency symbol. */
    public static String formatPrice(String amount) {
        return amount + currencySymbol();
    }
}
