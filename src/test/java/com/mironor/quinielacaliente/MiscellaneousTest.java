package com.mironor.quinielacaliente;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MiscellaneousTest {

  private static String yearsAgo(int years, int days) {
    Calendar date = Calendar.getInstance();
    date.add(Calendar.YEAR, -years);
    date.add(Calendar.DAY_OF_MONTH, days);
    return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date.getTime());
  }

  /** Rule of job 5: a user is of age from the 18th birthday on; an unreadable date is refused. */
  @Test
  public void isALegalUserFromEighteen() {
    assertTrue(Miscellaneous.isALegalUser(yearsAgo(18, 0)));
    assertFalse(Miscellaneous.isALegalUser(yearsAgo(18, 1)));
    assertFalse(Miscellaneous.isALegalUser("1990-01-01"));
  }

  /** Rule of job 8: server times in Mexico City are shown in the device zone, summer and winter. */
  @Test
  public void getLocalDateAndHourConvertsToDeviceZone() {
    TimeZone saved = TimeZone.getDefault();
    try {
      TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
      assertEquals(Arrays.asList("2015-08-24", "01:00"),
          Miscellaneous.getLocalDateAndHour("2015-08-23 20:00:00"));
      assertEquals(Arrays.asList("2015-01-11", "02:00"),
          Miscellaneous.getLocalDateAndHour("2015-01-10 20:00:00"));
      TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"));
      assertEquals(Arrays.asList("2015-08-23", "20:00"),
          Miscellaneous.getLocalDateAndHour("2015-08-23 20:00:00"));
    } finally {
      TimeZone.setDefault(saved);
    }
  }
}
