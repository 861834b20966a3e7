package com.mironor.quinielacaliente;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app the way its host does here. Robolectric is the host, so this starts the
 * backend replacement, launches the manifest's launcher activity through the launcher intent, lets
 * the main looper run until the screen settles, prints the texts on screen and saves a screenshot.
 * It is run by the README's start command only, not by the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    JobTest.startBackend();
    Context context = RuntimeEnvironment.getApplication();
    Intent launcher = context.getPackageManager()
        .getLaunchIntentForPackage(context.getPackageName());
    @SuppressWarnings("unchecked")
    Class<? extends Activity> launcherClass = (Class<? extends Activity>)
        Class.forName(launcher.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
    JobTest.idleFor(2000);

    View root = activity.getWindow().getDecorView();
    System.out.println("Screen: " + activity.getClass().getSimpleName());
    printTexts(root);
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
        Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File file = new File("target/start-screenshot.png").getAbsoluteFile();
    FileOutputStream out = new FileOutputStream(file);
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    System.out.println("Screenshot: " + file);
  }

  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
