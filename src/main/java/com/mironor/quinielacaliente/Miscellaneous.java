package com.mironor.quinielacaliente;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Picture and date helpers shared by several screens.
 */
public class Miscellaneous {

  /**
   * The zone of the match dates and times the server sends.
   */
  private static final String SERVER_TIME_ZONE = "America/Mexico_City";
  private static final int LEGAL_AGE = 18;

  /**
   * Writes the bitmap as PNG to directoryPath/name.png, creating the folder if needed, and
   * returns that file. A null bitmap or a failed write gives null.
   */
  public static File saveImage(Bitmap bitmap, String directoryPath, String name) {
    if (bitmap == null) {
      return null;
    }
    File directory = new File(directoryPath);
    directory.mkdirs();
    File file = new File(directory, name + ".png");
    try {
      FileOutputStream out = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return file;
  }

  /**
   * Scales the bitmap so its longer side is maxSize pixels, keeping the aspect ratio. For
   * example, 800x600 with maxSize 200 gives 200x150.
   */
  public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
    if (bitmap == null) {
      return null;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    if (width > height) {
      height = Math.max(1, height * maxSize / width);
      width = maxSize;
    } else {
      width = Math.max(1, width * maxSize / height);
      height = maxSize;
    }
    return Bitmap.createScaledBitmap(bitmap, width, height, true);
  }

  /**
   * Formats a time in milliseconds as the device's local "dd/MM/yyyy HH:mm", the app's date
   * format, for the "last saved" label.
   */
  public static String getDate(long timestampMillis) {
    return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        .format(new Date(timestampMillis));
  }

  /**
   * True when a birthdate given as dd/MM/yyyy is at least 18 years ago. An unreadable date gives
   * false.
   */
  public static boolean isALegalUser(String birthdate) {
    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    format.setLenient(false);
    Calendar adulthood = Calendar.getInstance();
    try {
      adulthood.setTime(format.parse(birthdate));
    } catch (ParseException e) {
      return false;
    }
    adulthood.add(Calendar.YEAR, LEGAL_AGE);
    return !adulthood.after(Calendar.getInstance());
  }

  /**
   * Converts a server "yyyy-MM-dd HH:mm:ss" to the device's zone. Returns two items: the local
   * date as yyyy-MM-dd and the local time as HH:mm. For example, "2015-08-23 20:00:00" in Mexico
   * City gives "2015-08-24" and "01:00" in UTC. Unreadable input is returned split at the space.
   */
  public static ArrayList<String> getLocalDateAndHour(String dateAndTime) {
    ArrayList<String> dateAndHour = new ArrayList<>();
    SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    serverFormat.setTimeZone(TimeZone.getTimeZone(SERVER_TIME_ZONE));
    try {
      Date date = serverFormat.parse(dateAndTime);
      dateAndHour.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
      dateAndHour.add(new SimpleDateFormat("HH:mm", Locale.US).format(date));
    } catch (ParseException e) {
      String[] parts = dateAndTime.split(" ", 2);
      dateAndHour.add(parts[0]);
      dateAndHour.add(parts.length > 1 ? parts[1] : "");
    }
    return dateAndHour;
  }
}
