/*
 * Formats money, phone numbers and durations for display and for accessibility text. Plural words
 * and connectors come from string resources, so wording follows the locale.
 */
package no.syrorix.mobillett.utility;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.Locale;

import no.syrorix.mobillett.R;

public class FormatTools {
    public static String monetary(double amount) {
        // Uses the default locale's separators; in an English locale, 1234.5 gives "1,234.50" and
        // 0.004 gives "0.00".
        DecimalFormat formatter = new DecimalFormat("#,##0.00");
        return formatter.format(amount);
    }

    public static String formattedMobileNumber(String rawNumber) {
        // An 8-digit number is split 3-2-3 with non-breaking spaces, so "12345678" becomes "123 45
        // 678" and never wraps mid-number.
        if (rawNumber.length() == 8) {
            return rawNumber.substring(0, 3) + "\u00A0" + rawNumber.substring(3, 5) + "\u00A0" + rawNumber.substring(5, 8);
        }

        // A number such as "47__12345678" gives "+47" from the text before the first underscore,
        // then formats the part after the last underscore, giving "+47 123 45 678".
        if (rawNumber.contains("__")) {
            return "+" + rawNumber.substring(0, rawNumber.indexOf("_")) + " " + formattedMobileNumber(rawNumber.substring(rawNumber.lastIndexOf("_") + 1));
        }

        return rawNumber;
    }

    /**
     * For 3725 seconds: hours 1, minutes 2, seconds 5; when hours is above zero, seconds are left
     * out of the text.
     */
    public static String secondsToTimeStringAccessibility(Context context, int duration) {
        int hours = duration / 3600;
        int minutes = duration % 3600 / 60;
        int seconds = duration % 3600 % 60;

        String minutesString = minutes + " " + context.getResources().getQuantityString(R.plurals.minutes_plurals, minutes);

        if (hours > 0) {
            String hoursString = hours + " " + context.getResources().getQuantityString(R.plurals.hours_plurals, hours);
            return hoursString + ", " + context.getString(R.string.and) + " " + minutesString;
        }

        String secondsString = seconds + " " + context.getResources().getQuantityString(R.plurals.seconds_plurals, seconds);
        return minutesString + ", " + context.getString(R.string.and) + " " + secondsString;
    }

    /**
     * 90000 seconds gives 1 day, 7200 gives 2 hours, and 125 gives "02:05".
     */
    public static String getCountdownString(Context context, int secondsLeft) {
        if (secondsLeft >= (60 * 60 * 24)) {
            return String.format(
                    context.getString(R.string.countdown_x_days_left),
                    secondsLeft / (60 * 60 * 24));
        }

        if (secondsLeft >= (60 * 60)) {
            return String.format(
                    context.getString(R.string.countdown_x_hours_left),
                    secondsLeft / (60 * 60));
        }

        // Under an hour, minutes stay below 60 and never take three digits.
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft % 3600 % 60;
        return String.format(Locale.getDefault(), "%02d", minutes) + ":" + String.format(Locale.getDefault(), "%02d", seconds);
    }
}
