package com.mironor.quinielacaliente;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

  protected static Backend sBackend;

  @BeforeClass
  public static void startBackend() throws Exception {
    if (sBackend == null) {
      sBackend = Backend.start("stubs/backend/league.json");
      System.setProperty("quinielacaliente.server", sBackend.url());
    }
  }

  @Before
  public void resetBackend() throws Exception {
    sBackend.reset();
  }

  /**
   * Registers a user through WebServices, as the email sign-up does, and stores what the sign-up
   * stores, so that the app starts as that user. Returns the user id.
   */
  public static String signIn(final String name, final String email) throws Exception {
    final Context context = RuntimeEnvironment.getApplication();
    final String[] userID = new String[1];
    WebServices.emailRegister(name, email, "01/01/1990", "Jalisco", "M", null, 1, "secret",
        new WebServices.OnUserRegisterListener() {
          @Override
          public void onUserRegisterCompleted(String id, String publicKey, String privateKey) {
            MemoryServices.setUserName(context, name);
            MemoryServices.setUserEmail(context, email);
            MemoryServices.setUserPassword(context, "secret");
            MemoryServices.setUserState(context, "Jalisco");
            MemoryServices.setUserID(context, id);
            MemoryServices.setPublicKey(context, publicKey);
            MemoryServices.setPrivateKey(context, privateKey);
            userID[0] = id;
          }

          @Override
          public void onUserRegisterFailed() {
          }
        });
    waitFor("registration", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return userID[0] != null;
      }
    });
    MemoryServices.setFirstTimeInApp(context, false);
    return userID[0];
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

  /** Runs the main looper until the snackbar shown has the text. */
  public static void waitForSnackbar(final String text) throws Exception {
    waitFor(text, new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return SnackbarManager.getCurrentSnackbar() != null
            && text.equals(SnackbarManager.getCurrentSnackbar().getText().toString());
      }
    });
  }

  /**
   * Runs the looper like idleFor and draws the activity's window on a bitmap every step, as the
   * screen would: Robolectric draws no frames, and scrolls and slides advance only when drawn.
   */
  public static void frames(Activity activity, long millis) {
    View root = activity.getWindow().getDecorView();
    Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
    for (long t = 0; t < millis; t += 20) {
      idleFor(20);
      root.draw(canvas);
    }
  }

  /** Opens a MainActivity section as the user does: the drawer, a tap on its row, the 260 ms delay. */
  public static void openSection(MainActivity activity, int position) {
    DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    // The <fragment> tag gives the drawer's ListView (drawer_list) the fragment's id.
    ListView list = (ListView) activity.findViewById(R.id.navigation_drawer);
    activity.openDrawer();
    frames(activity, 700);
    assertTrue(layout.isDrawerOpen(Gravity.START));
    list.performItemClick(list.getChildAt(position), position, position);
    frames(activity, 800);
  }

  private static void sleep() {
    try {
      Thread.sleep(20);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
