/*
 * Parsing tries each pattern in order and takes the first that consumes the whole trimmed text.
 * Each use creates a fresh strict, US-locale, UTC formatter, so no SimpleDateFormat instance is
 * shared between threads. Formatting produces either a relative span for display or the fixed
 * stamp form.
 */
package com.mivorio.dev86290.app251874;

import android.text.format.DateUtils;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates of feeds (RSS, Atom, ISO 8601), of tags (a year or a day) and the sortable refresh stamp. */
public final class DateFormatter {
   private static final String STAMP = "yyyy-MM-dd HH:mm:ss.SSS";
   /**
    * Order matters because the first full match wins; the more general, shorter forms sit at the
    * end.
    */
   private static final String[] FEED_PATTERNS = {
      "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz", "dd MMM yyyy HH:mm:ss Z",
      "EEE, dd MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
      "yyyy-MM-dd'T'HH:mm:ss", STAMP, "yyyy-MM-dd", "yyyyMMdd", "yyyy"
   };

   private DateFormatter() {
   }

   private static SimpleDateFormat format(String pattern) {
      SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them into
      // the next year.
      format.setLenient(false);
      return format;
   }

   /** A feed or tag date, or null when no known form fits the whole text. */
   public static Date parseDate(String text) {
      if (text == null) {
         return null;
      }
      String trimmed = text.trim();
      for (String pattern : FEED_PATTERNS) {
         ParsePosition position = new ParsePosition(0);
         Date date = format(pattern).parse(trimmed, position);
         // A parse that stops early is rejected. For example, pattern yyyy applied to a full
         // timestamp returns a date but leaves the index short of the text length.
         if (date != null && position.getIndex() == trimmed.length()) {
            return date;
         }
      }
      return null;
   }

   /** Like parseDate, for a value that is shown as a date: an unreadable one is the epoch. */
   public static Date parse(String text) {
      Date date = parseDate(text);
      return date != null ? date : new Date(0);
   }

   public static String formatRelative(Date date, Date now) {
      // The span is rounded to whole minutes, giving text such as "5 minutes ago". Neither date
      // may be null.
      return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
            DateUtils.MINUTE_IN_MILLIS).toString();
   }

   /** Now, in a form that sorts as text (stored as last_update and compared with "<"). */
   public static String getCurrentDate() {
      // Using UTC keeps stamps written under different device time zones comparable.
      return format(STAMP).format(new Date());
   }
}
