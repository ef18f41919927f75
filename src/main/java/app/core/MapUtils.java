/*
 * Static helpers around bookings and map coordinates. They download an image over HTTP, compute a
 * flat bearing and an ellipsoidal distance between points, and format money amounts using scales
 * read from the App singleton. They also check the shape of short numeric codes and e-mail text,
 * and validate a booking's route. checkRouteError feeds booking and current-location coordinates
 * into vincentyDistance and compares the resulting metres with App limits. The amount formatters
 * share one rounding step, Math.round(x * 100.0) / 100.0, and differ in the threshold (50 or 100)
 * at which output switches from decimals to whole numbers.
 */
package app.core;

import app.billing.Booking;
import app.ids.StringIds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.util.Patterns;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.quanenor.tma.application.App;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

public abstract class MapUtils {
    /**
     * Blocking GET, so it must run off the Android main thread. It returns the decoded bitmap for
     * any status below 400, and null on other statuses, on IOException, or when the body does not
     * decode as an image. Decoding finishes before the finally block disconnects.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            if (urlConnection.getResponseCode() < 400) {
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }

        return null;
    }

    /**
     * Kąt w stopniach z atan2 różnic współrzędnych obu punktów, przesunięty o 90°.
     * Zwraca null, gdy brakuje któregoś z punktów.
     */
    public static Float bearingBetween(LatLng startPoint, LatLng endPoint) {
        if (startPoint == null || endPoint == null) {
            return null;
        }

        Double x = endPoint.getLatitude() - startPoint.getLatitude();
        Double y = endPoint.getLongitude() - startPoint.getLongitude();

        // Latitude difference is the x axis and longitude difference the y axis on a flat plane,
        // so atan2 gives −180..180 and the result spans −90..270. Example: an end point due east
        // of the start (x = 0, y > 0) gives 90 + 90 = 180.
        return (float) Math.toDegrees(atan2(y, x)) + 90;
    }

    /**
     * Obliczanie najkrótszego dystansu pomiędzy dwoma punktami na elipsoidzie
     * korzystając z formuły Vincenty.
     *
     * @return odległość w metrach
     */
    public static int vincentyDistance(double latitudeFrom, double longitudeFrom, double latitudeTo, double longitudeTo) {
        // Semi-major and semi-minor axes are in metres; f is the flattening derived from them.
        double a = 6378137;
        double b = 6356752.3142;
        double f = (a - b) / a; // WGS-84 ellipsiod
        double L = longitudeTo * (PI / 180) - longitudeFrom * (PI / 180);

        // L is the longitude difference in radians; U1 and U2 are the reduced latitudes on the
        // auxiliary sphere.
        double U1 = atan((1 - f) * tan(latitudeFrom * (PI / 180)));
        double U2 = atan((1 - f) * tan(latitudeTo * (PI / 180)));
        double sinU1 = sin(U1), cosU1 = cos(U1);
        double sinU2 = sin(U2), cosU2 = cos(U2);

        double lambda = L, lambdaP,
                iterationLimit = 20,
                sinLambda, cosLambda, sinSigma, cosSigma, sigma = 0.0,
                sinAlpha, cosSqAlpha, cos2SigmaM, C,
                uSq, A = 0.0, B, deltaSigma = 0.0;
        int k;

        // Refines lambda until its relative change drops below 1e-12, or stops after 20 passes and
        // keeps the last estimate.
        for (k = 0; k < iterationLimit; k++) {
            sinLambda = sin(lambda);
            cosLambda = cos(lambda);
            sinSigma = sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda) + (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));

            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = atan2(sinSigma, cosSigma);
            // The zero checks cover coincident points (sinSigma == 0) and a line along the equator
            // (cosSqAlpha == 0), avoiding division by zero.
            sinAlpha = sinSigma == 0 ? 0.0 : cosU1 * cosU2 * sinLambda / sinSigma;
            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            cos2SigmaM = cosSqAlpha == 0 ? 0.0 : cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha;

            uSq = cosSqAlpha * ((a * a - b * b) / (b * b));
            A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
            B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
            deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) -
                    B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));

            C = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
            lambdaP = lambda;
            lambda = L + (1 - C) * f * sinAlpha * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
            if (abs((lambda - lambdaP) / lambda) < 1e-12) {
                break;
            }
        }

        // Truncates toward zero to whole metres. Identical points give sigma = 0, so the distance
        // is 0.
        double s = b * A * (sigma - deltaSigma);
        return (int) s;
    }

    public static String formatAmount(double value) {
        // Rounds to cents first, so 49.996 becomes 50.0 and prints "50", while 12.3 prints
        // "12.30". A value that rounds to zero prints "0".
        value = Math.round(value * 100.0) / 100.0;

        if (value == 0.0) return "0";
        else return value < 50.0 ? String.format("%.2f", value) : String.format("%.0f", value);
    }

    public static String formatAmountWithFactor(double amount, double displayScale) {
        double scaledAmount = convertAmount(amount, displayScale);
        // There is no zero special case here, so 0 prints as "0.00".
        return scaledAmount < 50.0 ? String.format("%.2f", scaledAmount) : String.format("%.0f", scaledAmount);
    }

    public static double convertAmount(double amount, double displayScale) {
        // A displayScale of 0 means the App default is used, and a scale of 1.0 skips the
        // multiplication. Example: amount 12.345 with scale 2 gives 24.69.
        double scale = displayScale != 0.0 ? displayScale : App.getInstance().getDefaultScale();
        double scaledAmount = scale != 1.0 ? scale * amount : amount;
        return Math.round(scaledAmount * 100.0) / 100.0;
    }

    public static String formatAmountDefault(double amount) {
        return formatAmountScaled(amount, false);
    }

    public static String formatAmountScaled(double amount, boolean forceScale) {
        double displayScale = App.getInstance().getDisplayScale();
        // With scale 1.0, or in metric mode without forceScale, the raw amount prints unrounded
        // with two decimals and no range.
        if (displayScale == 1.0 || (App.getInstance().isMetric() && !forceScale))
            return String.format("%.2f", amount);
        else if (amount == 0.0) {
            return "0";
        } else {
            double value = Math.round(amount * 100.0) / 100.0;
            // Both ends are rounded to cents, and output becomes a range when they differ.
            // Example: amount 10 with scale 1.5 gives "10.0 - 15.0"; amount 200 gives "200 - 300".
            // The 100 threshold looks at the unscaled value only.
            double scaledValue = Math.round(amount * displayScale * 100.0) / 100.0;

            if (value == scaledValue) {
                return value < 100.0 ? String.format("%.1f", value) : String.format("%.0f", value);
            } else {
                return value < 100.0 ? String.format("%.1f - %.1f", value, scaledValue) : String.format("%.0f - %.0f", value, scaledValue);
            }
        }
    }

    public static String formatAmountPair(double amount, double altDisplayScale) {
        // A zero alternative scale falls back to the app value. Unlike formatAmountScaled, the
        // threshold is 50 and the format uses two decimals.
        double altScale = altDisplayScale != 0.0 ? altDisplayScale : App.getInstance().getAltScale();

        double value = Math.round(amount * 100.0) / 100.0;
        // Example: amount 20 with altScale 3 gives "20.00 - 60.00"; amount 80 gives "80 - 240".
        double scaledValue = Math.round(amount * altScale * 100.0) / 100.0;

        if (value == scaledValue) {
            return (value < 50.0) ? String.format("%.2f", value) : String.format("%.0f", value);
        } else {
            return (value < 50.0) ? String.format("%.2f - %.2f", value, scaledValue) : String.format("%.0f - %.0f", value, scaledValue);
        }
    }

    /**
     * Inserts a dash after the characters at indices 3, 7 and 11 only, so "1234567812345678"
     * becomes "1234-5678-1234-5678" with no trailing dash. Longer input gets no further dashes.
     */
    public static String groupWithDashes(String number) {
        String output = "";
        for (int c = 0; c < number.length(); c++) {
            output += number.charAt(c);
            if ((c + 1) % 4 == 0 && c < 15) {
                output += "-";
            }
        }

        return output;
    }

    public static Pair<Long, Long> toScaledPair(long value) {
        // Multiplies by the App conversion rate and rounds to a whole number. The pair holds the
        // original value first and the scaled one second.
        long scaledValue = (int) Math.round(value * App.getInstance().getConversionRate());
        return new Pair<Long, Long>(value, scaledValue);
    }

    public static boolean containsDigit(String value) {
        return value.matches(".*\\d.*");
    }

    public static String stripPostalCode(String city) {
        // First removes a NN-NNN code, so "80-001 Gdańsk" becomes "Gdańsk". The next line then
        // removes an optional LV prefix, an optional dash or space and any four consecutive
        // digits.
        city = city.replaceAll("[\\d]{2}-[\\d]{3}", "").trim();
        city = city.replaceAll("([Ll][Vv])?[- ]?\\d{4}", "").trim(); //LV-1234

        return city;
    }

    /**
     * The code checks share one shape: non-empty, at least one digit anywhere, and an exact
     * length. Other characters are allowed, so "ab1" passes this check.
     */
    public static boolean isValidThreeDigitCode(String code) {
        return !code.isEmpty() && containsDigit(code) && (code.length() == 3);
    }

    public static boolean isValidShortCode(String code) {
        return !code.isEmpty() && containsDigit(code) && (code.length() == 2 || code.length() == 1);
    }

    public static boolean isValidSixteenDigitCode(String code) {
        return !code.isEmpty() && containsDigit(code) && (code.length() == 16);
    }

    public static boolean isValidFourDigitCode(String code) {
        return !code.isEmpty() && containsDigit(code) && (code.length() == 4);
    }

    public static boolean isValidEmail(String target) {
        // Empty input counts as valid; non-empty text must match the platform e-mail pattern.
        if (target.isEmpty()) return true;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    // Zwraca identyfikator komunikatu o błędzie trasy albo 0, gdy trasa jest poprawna.
    public static int checkRouteError(Booking booking, boolean destinationRequired) {
        // Checks run in a fixed order and the first failure wins. A null booking passes; then come
        // start coordinates, the required destination, start distance from the current location
        // against the maximum start, route length against min and max, and finally region.
        if (booking == null) {
            return 0;
        }

        if (!booking.getFromAddress().hasCoordinates()) {
            return StringIds.startNotSet;
        } else if (destinationRequired && !booking.getToAddress().hasCoordinates()) {
            return StringIds.endNotSet;
        } else if (App.getInstance().getCurrentLocation() != null && MapUtils.vincentyDistance(booking.getFromAddress().latitude, booking.getFromAddress().longitude,
                App.getInstance().getCurrentLocation().latitude, App.getInstance().getCurrentLocation().longitude) > App.getInstance().getMaxStart()) {
            return StringIds.startTooFar;
        } else if (booking.getToAddress().hasCoordinates()) {
            int distance = MapUtils.vincentyDistance(booking.getFromAddress().latitude, booking.getFromAddress().longitude,
                    booking.getToAddress().latitude, booking.getToAddress().longitude);

            if (distance < App.getInstance().getMinDistance()) {
                return StringIds.routeTooShort;
            } else if (distance > App.getInstance().getMaxDistance()) {
                return StringIds.routeTooLong;
            }
        }
        // Reached only when no earlier check returned, including when the route length lies within
        // the limits.
        if (booking.region.isEmpty() && App.getInstance().getSettings().requiresRegion) {
            return StringIds.regionNotSet;
        }

        return 0;
    }
}
