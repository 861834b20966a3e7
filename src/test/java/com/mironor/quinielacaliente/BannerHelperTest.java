/*
 * Checks BannerHelper's banner rotation on Robolectric by advancing the main looper's clock in
 * 15-second steps. After each step, and after each list swap, it reads which banner is current.
 */
package com.mironor.quinielacaliente;

import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.mironor.quinielacaliente.data.Advertising;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerHelperTest {

  /** Rule: active banners rotate every 15 s and wrap; a shorter list resets an index out of range. */
  @Test
  public void bannersRotateAndIndexResets() {
    BannerHelper helper = new BannerHelper(RuntimeEnvironment.getApplication(), banners(1, 2, 3),
        new ImageView(RuntimeEnvironment.getApplication()));
    // Before activate is called, a tick leaves the first banner showing.
    tick();
    assertEquals(1, helper.getCurrentBanner().getId());
    helper.activate();
    tick();
    assertEquals(2, helper.getCurrentBanner().getId());
    tick();
    assertEquals(3, helper.getCurrentBanner().getId());
    tick();
    assertEquals(1, helper.getCurrentBanner().getId());
    tick();
    // After activate, four ticks move the index 0→1→2→0→1. The new list keeps index 1, so banner 8
    // shows.
    helper.setAdvertising(banners(7, 8, 9));
    assertEquals(8, helper.getCurrentBanner().getId());
    tick();
    // One more tick makes the index 2. The two-item list has no index 2, so it falls back to 0 and
    // shows 4.
    helper.setAdvertising(banners(4, 5));
    assertEquals(4, helper.getCurrentBanner().getId());
  }

  private static Advertising banners(int... ids) {
    StringBuilder json = new StringBuilder("{\"banners\":[");
    for (int id : ids) {
      // Each id is written quoted, as the server sends it, so the parse also covers Gson reading a
      // quoted id into Banner's int.
      json.append(id == ids[0] ? "" : ",").append("{\"id\":\"").append(id)
          .append("\",\"imageUrl\":\"https://media.example/banners/").append(id).append(".png\"}");
    }
    return new Gson().fromJson(json.append("]}").toString(), Advertising.class);
  }

  /**
   * Runs every main-looper message due within the next 15 virtual seconds, which is one rotation
   * period.
   */
  private static void tick() {
    shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
  }
}
