/*
 * Static helpers for parsing and formatting date strings, turning a past time into a short
 * relative label, and converting text to numbers or booleans with fallback values. The date
 * helpers share two per-thread SimpleDateFormat instances, and the relative-label and day-count
 * methods both work out calendar days by adding the default time zone's offset before dividing by
 * the length of a day.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class DateTextUtils {
    /**
     * A local part, an @, then a domain with at least one dot-separated part after it; isEmail
     * needs the whole string to match.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance through
     * ThreadLocal.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
        
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
        
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    
    /**
     * Returns null instead of throwing when the text is not in yyyy-MM-dd HH:mm:ss form.
     */
    public static Date parseDateTime(final String input) {
        try {
            return DATE_TIME_FORMAT.get().parse(input);
        }
        catch (ParseException e) {
            return null;
        }
    }
    
    public static Date parseDate(final String input) {
        try {
            return DATE_FORMAT.get().parse(input);
        }
        catch (ParseException e) {
            return null;
        }
    }
    
    /**
     * Formats epoch milliseconds in the default time zone; any exception gives null.
     */
    public static String formatHourMinute(final long time) {
        try {
            final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            return formatter.format(time);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns "Unknown" for text that does not parse, and a date that falls after today gives a
     * negative day difference that matches no branch, so the result is an empty string.
     */
    public static String formatRelativeTime(final String dateTimeText) {
        final Date date = parseDateTime(dateTimeText);
        if (date == null) {
            return "Unknown";
        }
        
        String relativeText = "";
        final Calendar calendar = Calendar.getInstance();
        final String today = DATE_FORMAT.get().format(calendar.getTime());
        final String pastDate = DATE_FORMAT.get().format(date);
        // Same calendar day: whole elapsed hours; for example 13:10 seen at 15:30 gives 2 hours.
        if (today.equals(pastDate)) {
            final int hours = (int) ((calendar.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
            if (hours == 0) {
                // Under one hour, minutes are shown and rounded up to at least 1, so 20 seconds
                // ago gives 1 minute.
                final long minutes = Math.max((calendar.getTimeInMillis() - date.getTime()) / (60 * 1000), 1);
                relativeText = minutes + "分钟前";
            }
            else {
                relativeText = hours + "小时前";
            }
        }
        else {
            // Adding the zone offset before dividing makes each value a local-midnight day index,
            // so 23:50 and 00:10 on the next day differ by one.
            final long start = (date.getTime() + calendar.getTimeZone().getOffset(date.getTime())) / (24 * 60 * 60 * 1000);
            final long end = (calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) / (24 * 60 * 60 * 1000);
            final int diff = (int) (end - start);
            // Normally unreachable after the string comparison above; it repeats the same-day hour
            // and minute logic.
            if (diff == 0) {
                final int hours = (int) ((calendar.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
                if (hours == 0) {
                    final long minutes = Math.max((calendar.getTimeInMillis() - date.getTime()) / (60 * 1000), 1);
                    relativeText = minutes + "分钟前";
                }
                else {
                    relativeText = hours + "小时前";
                }
            }
            else if (diff == 1) {
                relativeText = "昨天";
            }
            else if (diff == 2) {
                relativeText = "前天";
            }
            else if (diff > 2 && diff <= 10) {
                relativeText = diff + "天前";
            }
            else if (diff > 10) {
                relativeText = DATE_FORMAT.get().format(date);
            }
        }
        
        return relativeText;
    }
    
    /**
     * False for unparseable text; otherwise compares only the yyyy-MM-dd parts of the date and
     * now.
     */
    public static boolean isToday(final String dateTimeText) {
        final Date date = parseDateTime(dateTimeText);
        final Date now = new Date();
        return date != null && DATE_FORMAT.get().format(now).equals(DATE_FORMAT.get().format(date));
    }
    
    /**
     * Only space, tab, CR and LF count as blank; other whitespace such as non-breaking spaces
     * makes the text non-blank.
     */
    public static boolean isBlank(final String input) {
        if ((input == null) || ("".equals(input))) {
            return true;
        }
        else {
            for (int i = 0; i < input.length(); ++i) {
                final char c = input.charAt(i);
                if ((c != ' ') && (c != '\t') && (c != '\r') && (c != '\n')) {
                    return false;
                }
            }
            return true;
        }
    }
    
    /**
     * The trim check rejects text of only spaces, but the pattern is matched against the untrimmed
     * input, so leading or trailing spaces also fail.
     */
    public static boolean isEmail(final String input) {
        return (input != null) && (input.trim().length() != 0) && EMAIL_PATTERN.matcher(input).matches();
    }
    
    /**
     * Catching Exception covers both null and non-numeric or overflowing text, which all give
     * defaultValue.
     */
    public static int parseIntOrDefault(final String text, final int defaultValue) {
        try {
            return Integer.parseInt(text);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }
    
    /**
     * Uses toString, so an Integer or a numeric String both convert; anything that does not parse
     * gives 0.
     */
    public static int toIntSafe(final Object obj) {
        if (obj == null) {
            return 0;
        }
        else {
            return parseIntOrDefault(obj.toString(), 0);
        }
    }
    
    /**
     * Null, non-numeric or out-of-range text gives 0, which cannot be told apart from a real 0.
     */
    public static long parseLongSafe(final String text) {
        try {
            return Long.parseLong(text);
        }
        catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Boolean.parseBoolean does not throw; only a case-insensitive "true" gives true, and null
     * gives false.
     */
    public static boolean parseBooleanSafe(final String text) {
        try {
            return Boolean.parseBoolean(text);
        }
        catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Counts local calendar days from the parsed time to now using the same day-index rule as
     * formatRelativeTime; unparseable text gives 0.
     */
    public static int daysSince(final String dateTimeText) {
        final Date date = parseDateTime(dateTimeText);
        if (date == null) {
            return 0;
        }
        
        final Calendar calendar = Calendar.getInstance();
        final long start = (date.getTime() + calendar.getTimeZone().getOffset(date.getTime())) / (24 * 60 * 60 * 1000);
        final long end = (calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) / (24 * 60 * 60 * 1000);
        return (int) (end - start);
    }
}
