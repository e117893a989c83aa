/*
 * A single shared, stateless formatter that turns a date into text in the default locale's medium,
 * short or full date style. It gives an empty string for a null date, so callers can put the
 * result straight into a view.
 */
package com.evdarix.mlks.core.common;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats the dates of issues and credits in the device's language.
 */
public final class DateFormatter {

  private static final DateFormatter INSTANCE = new DateFormatter();

  private DateFormatter() {
  }

  public static DateFormatter getInstance() {
    return INSTANCE;
  }

  /** A medium date, such as "16 déc. 2026"; empty for no date. */
  public String format(Date date) {
    // A new DateFormat is taken on each call, so a change of the default locale shows at the next
    // call, and no DateFormat, which is not thread-safe, is shared between callers.
    return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
  }

  /** A short date, such as "16/12/2026"; empty for no date. */
  public String formatShort(Date date) {
    return date == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(date);
  }

  /** A full date, such as "mercredi 16 décembre 2026"; empty for no date. */
  public String formatLong(Date date) {
    return date == null ? "" : DateFormat.getDateInstance(DateFormat.FULL).format(date);
  }
}
