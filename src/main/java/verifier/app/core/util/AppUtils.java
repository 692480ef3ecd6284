package verifier.app.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Date display, network state and country codes. */
public class AppUtils {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    /** ISO date or date-time -> dd/MM/yyyy; anything else is returned as it is. */
    public static String formatDate(String date) {
        try {
            return DateTimeFormatter.ISO_DATE.parse(date, LocalDate::from).format(DATE);
        } catch (RuntimeException notADate) {
            try {
                return DateTimeFormatter.ISO_DATE_TIME.parse(date, LocalDate::from).format(DATE);
            } catch (RuntimeException e) {
                return date;
            }
        }
    }

    /** ISO date-time (offset optional) -> dd/MM/yyyy HH:mm at its own offset; anything else as it is. */
    public static String formatDateTime(String dateTime) {
        try {
            return DateTimeFormatter.ISO_DATE_TIME.parse(dateTime, LocalDateTime::from).format(DATE_TIME);
        } catch (RuntimeException e) {
            return dateTime;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** English country name ("Laos") or ISO code ("la") -> upper-case ISO code; unknown input unchanged. */
    public static String toCountryCode(String country) {
        for (String code : Locale.getISOCountries()) {
            if (code.equalsIgnoreCase(country) || new Locale("", code).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(country)) {
                return code;
            }
        }
        return country;
    }
}
