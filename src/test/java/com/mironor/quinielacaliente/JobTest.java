package com.mironor.quinielacaliente;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the backend replacement runs in-process from its data file, and the
 * server setting points WebServices at it before the app first loads that class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

  private static Backend sBackend;

  @BeforeClass
  public static void startBackend() throws Exception {
    if (sBackend == null) {
      sBackend = Backend.start("stubs/backend/league.json");
      System.setProperty("quinielacaliente.server", sBackend.url());
    }
  }

  /** Runs the main looper and its clock for a while, letting background answers arrive. */
  public static void idleFor(long millis) {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
      sleep();
    }
  }

  /** Runs the main looper until the condition holds, failing after ten seconds. */
  public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
      if (condition.call()) {
        return;
      }
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      sleep();
    }
  }

  private static void sleep() {
    try {
      Thread.sleep(20);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
