/*
 * Static helpers that build display strings. Prices get App's currency symbol appended with no
 * space, while formatWithCurrency writes an upper-cased currency code after a space.
 */
package format;

import app.core.DateHelper;

import com.quanenor.tma.R;
import com.quanenor.tma.application.App;

import java.util.Date;
import java.util.Locale;

/**
 * Formatting of money and dates for display.
 */
public abstract class Formats {

    public static String currencySymbol() {
        return App.getInstance().getString(R.string.currency_symbol);
    }

    /** An amount already written out, followed by the currency symbol. */
    public static String formatPrice(String amount) {
        // No space is added, so "12" gives "12" followed directly by the symbol.
        return amount + currencySymbol();
    }

    // Payments and bills
    public static String formatDate(Date date) {
        return DateHelper.formatDate(date, "yyyy-MM-dd HH:mm");
    }

    /** An amount with two decimals and the currency code, e.g. "12.50 EUR". */
    public static String formatWithCurrency(double amount, String currency) {
        // String.format uses the default locale, so the decimal separator may be a comma.
        // Locale.ROOT makes the upper-casing the same in every locale.
        return String.format("%.2f %s", amount, currency.toUpperCase(Locale.ROOT));
    }

    /** An amount with two decimals, followed by the currency symbol. */
    public static String format(double amount) {
        // E.g. 7.5 becomes "7.50" followed by the symbol.
        return String.format("%.2f", amount) + currencySymbol();
    }
}
