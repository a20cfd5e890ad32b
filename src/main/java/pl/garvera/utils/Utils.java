/*
 * Static helpers used across the app: loading fonts from assets, copying streams, turning a count
 * of seconds into a localized plural phrase, and filtering a station list in place by text. A few
 * public static fields hold mutable values that any code can read or change.
 */
package pl.garvera.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import pl.garvera.R;
import pl.garvera.connectivity.models.Station;

public final class Utils {

    public static final int MINUTE_PER_HOUR = 60;
    public static final int SEC_PER_MINUTE = 60;
    public static final int HOURS_PER_DAY = 24;
    public static final int DAYS_PER_WEEK = 7;

    /**
     * These non-final fields are process-wide mutable state; any class may change them, and
     * nothing here resets them.
     */
    public static int LOGIN_DIALOG_TAB = 0;
    public static String TAB_AFTER_LOGIN = "";
    private static final int DEFAULT_BUFFER_SIZE = 1024;
    public static final String ZERO_PRICE = "-,--";
    public static String AUTHO_TOKEN = null;
    public static int OPEN_LOGIN_AFTER_REGISTRATION = 0;

    /**
     * Each constant builds a Typeface from the asset path held in its string resource, creating a
     * new Typeface on every getTypeface call.
     */
    public enum Fonts {
        OPEN_SANS_LIGHT {
            @Override
            public Typeface getTypeface(Context context) {
                return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_open_sans_light));
            }
        },
        OPEN_SANS_REGULAR {
            @Override
            public Typeface getTypeface(Context context) {
                return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_open_sans_regular));
            }
        },
        DS_DIGITAL {
            @Override
            public Typeface getTypeface(Context context) {
                return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_ds_digital));
            }
        };

        public abstract Typeface getTypeface(final Context context);
    }

    /**
     * Copy input stream to output stream
     *
     * @param input      input
     * @param output     output
     * @return copied bytes
     */
    public static long copy(final InputStream input, final OutputStream output) throws IOException, NullPointerException {
        // Copies in chunks of at most 1024 bytes; neither stream is closed here, so closing them
        // stays with the caller.
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n;
        // read returns -1 only at end of stream; any other result is the number of bytes filled,
        // and only those bytes are written and counted.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Parse interval in seconds to name of its largest whole unit
     *
     * @param interval interval in seconds
     * @return name of interval
     */
    public static String parseIntervalToName(final int interval, final Context context) {
        // 90000 seconds gives 1500 minutes, 25 hours, 1 day and 0 weeks.
        final int minutes = interval / SEC_PER_MINUTE;
        final int hours = minutes / MINUTE_PER_HOUR;
        final int days = hours / HOURS_PER_DAY;
        final int weeks = days / DAYS_PER_WEEK;

        String name; // name of interval
        // Checks from the largest unit down and reports only the first non-zero one, truncated;
        // for example, 3599 seconds gives 59 minutes, not hours.
        if (weeks != 0) {
            name = context.getResources().getQuantityString(R.plurals.number_of_weeks, weeks, weeks);
        } else if (days != 0) {
            name = context.getResources().getQuantityString(R.plurals.number_of_days, days, days);
        } else if (hours != 0) {
            name = context.getResources().getQuantityString(R.plurals.number_of_hours, hours, hours);
        } else if (minutes != 0) {
            name = context.getResources().getQuantityString(R.plurals.number_of_minutes, minutes, minutes);
        } else {
            // Reached only when the interval is under 60 in absolute value, so the raw seconds
            // value is the count.
            name = context.getResources().getQuantityString(R.plurals.number_of_seconds, interval, interval);
        }
        return name;
    }

    /**
     * Filter list with filter string
     *
     * @param filter string to look in fields
     * @param list   list to be filtered
     */
    public static void filterList(final String filter, final List<Station> list) {
        final Iterator<Station> iterator = list.iterator();
        // A station is kept if its brand name, address or city contains the filter as a
        // case-insensitive substring, with case folded in the default locale.
        final String filterLower = filter.toLowerCase();
        while (iterator.hasNext()) {
            final Station station = iterator.next();
            if (!(station.getBrand().getName().toLowerCase().contains(filterLower) || station.getAddress()
                    .toLowerCase().contains(filterLower) || station.getCity().toLowerCase().contains(filterLower))) {
                // Removing through the iterator changes the list in place during the loop, so the
                // list passed in must support removal.
                iterator.remove();
            }
        }
    }

    private Utils() {
    }
}
