/*
 * Exposes Locale.US as a shared static constant.
 */
package constants;

import java.util.Locale;

public abstract class Constants {

    public static final Locale US = Locale.US;
}
