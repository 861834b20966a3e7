package com.mironor.quinielacaliente;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mironor.quinielacaliente.data.MatchPool;
import com.mironor.quinielacaliente.data.MatchdayPool;
import com.mironor.quinielacaliente.data.UserGroups;
import com.mironor.quinielacaliente.services.MemoryServices;
import com.mironor.quinielacaliente.services.WebServices;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.Backend;
import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.assertEquals;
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

  /** Creates a group through WebServices (open when password is null) and returns its id. */
  public static String createGroup(String userID, String name, String password) throws Exception {
    boolean[] done = new boolean[1];
    if (password == null) {
      WebServices.createGroup(userID, name, succeeded(done));
    } else {
      WebServices.createGroupWithPassword(userID, name, password, succeeded(done));
    }
    waitFor("group " + name, () -> done[0]);
    final UserGroups[] found = new UserGroups[1];
    WebServices.searchGroup(name, groups -> found[0] = groups);
    waitFor("search " + name, () -> found[0] != null);
    return found[0].getGroups().get(0).getId();
  }

  /** A group listener that sets done[0] on success. */
  public static WebServices.OnGroupListener succeeded(final boolean[] done) {
    return new WebServices.OnGroupListener() {
      @Override
      public void onGroupStatusSuccessful() {
        done[0] = true;
      }

      @Override
      public void onGroupStatusError(String message) {
      }
    };
  }

  /** The user's groups as the server gives them. */
  public static UserGroups userGroups(String userID) throws Exception {
    final UserGroups[] found = new UserGroups[1];
    WebServices.getUserGroups(userID, groups -> found[0] = groups);
    waitFor("user groups", () -> found[0] != null);
    return found[0];
  }

  /** Saves picks (1 home, 2 draw, 3 away) for matches 501 on, as PoolsFragment sends them. */
  public static void pickMatchday5(String userID, int... predictions) throws Exception {
    MatchdayPool matchdayPool = new MatchdayPool();
    matchdayPool.setPools(new ArrayList<MatchPool>());
    for (int i = 0; i < predictions.length; i++) {
      MatchPool pool = new MatchPool();
      pool.setmID(501 + i);
      pool.setPrediction(predictions[i]);
      pool.setMatchdayID(5);
      pool.setLeagueID(11870);
      matchdayPool.getPools().add(pool);
    }
    final boolean[] saved = new boolean[1];
    WebServices.setUserPools(userID, matchdayPool, new WebServices.OnSetUserPoolsListener() {
      @Override
      public void onUserPoolsSaved() {
        saved[0] = true;
      }

      @Override
      public void onUserPoolsError() {
      }
    });
    waitFor("picks saved", () -> saved[0]);
  }

  /** Finishes matchday 5 with the outcomes home, draw, away, draw. */
  public static void finishMatchday5() {
    sBackend.setMatch(501, 2, 2, 0, "");
    sBackend.setMatch(502, 2, 1, 1, "");
    sBackend.setMatch(503, 2, 0, 1, "");
    sBackend.setMatch(504, 2, 3, 3, "");
  }

  /** The view and all views under it. */
  public static List<View> views(View root) {
    List<View> all = new ArrayList<>();
    all.add(root);
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        all.addAll(views(((ViewGroup) root).getChildAt(i)));
      }
    }
    return all;
  }

  /** Clicks the view under root whose text is the given one, ignoring case. */
  public static void clickText(View root, String text) {
    for (View view : views(root)) {
      if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
        view.performClick();
        return;
      }
    }
    throw new AssertionError("no view with text " + text);
  }

  /** The text of the snackbar shown last, or "" when none is. */
  public static String snackbarText() {
    Snackbar snackbar = SnackbarManager.getCurrentSnackbar();
    return snackbar == null ? "" : String.valueOf(snackbar.getText());
  }

  /**
   * Grants the storage permissions, clicks the picture view, answers the gallery pick with a real
   * small PNG file, runs the crop activity the app starts next and hands its result back.
   */
  public static void pickPicture(Activity activity, View picture) throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    picture.performClick();
    ShadowActivity shadow = shadowOf(activity);
    ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    File file = File.createTempFile("picture", ".png");
    BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
    image.setRGB(10, 10, 0xff0000);
    ImageIO.write(image, "png", file);
    shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
    Activity cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
    shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(),
        shadowOf(cropper).getResultIntent());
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
