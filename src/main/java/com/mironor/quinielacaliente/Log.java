/*
 * Provides Log.d with an empty body, so its calls print nothing.
 */
package com.mironor.quinielacaliente;

public class Log {
  public static void d(String TAG, String message) {
  }
}
