/*
 * Shows advertising banners one at a time in an ImageView, advancing every 15 seconds through a
 * Runnable that posts itself again on a Handler. Each tick moves an index through the banner list,
 * wrapping to zero. setCurrentBanner then shows the banner at that index, from a cached PNG on
 * external storage if present, otherwise loaded from its URL and then saved. activate and
 * deactivate gate advancing, setAdvertising swaps the list between ticks, and stop removes the
 * pending tick.
 */
package com.mironor.quinielacaliente;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mironor.quinielacaliente.data.Advertising;
import com.mironor.quinielacaliente.data.Banner;

import java.io.File;

/**
 * Rotates banner images in one ImageView. Rotation starts in the constructor and keeps
 * rescheduling itself until stop(). It only advances while active.
 */
public class BannerHelper {
  private Advertising mAdvertising;
  private Context mContext;
  private ImageView mImageBanner;
  /**
   * Cached list size, compared against mBannersCount on each tick and in setAdvertising.
   */
  private int mTotalBanners = 0;
  /**
   * Index of the banner shown. With three banners, ticks take it 1, 2, 0, 1; with none, it goes to
   * 1, is reset to 0, and the lookup then finds nothing.
   */
  private int mBannersCount = 0;
  private Runnable mRunnable;
  /**
   * Created on the constructing thread, so ticks and the image updates they make run on that
   * thread's looper.
   */
  private Handler mHandler = new Handler();
  private boolean mIsRunning;

  public BannerHelper(Context context, Advertising advertising, ImageView imageView) {
    mAdvertising = advertising;
    mImageBanner = imageView;
    mContext = context;

    mTotalBanners = mAdvertising.getBanners().size();

    // Rotates to the next banner every 15 seconds while active
    mRunnable = new Runnable() {
      public void run() {
        if (mIsRunning) {
          mBannersCount++;
          if (mBannersCount >= mTotalBanners) {
            mBannersCount = 0;
          }
          setCurrentBanner();
        }
        // This reschedules even when inactive, so the loop runs until stop(). Deactivating only
        // pauses advancing.
        mHandler.postDelayed(mRunnable, 15000);
      }
    };

    // The first tick runs at once, but mIsRunning starts false, so this call sets no banner and
    // only schedules the next tick 15 seconds out.
    mRunnable.run();
  }

  public void setAdvertising(Advertising advertising) {
    mAdvertising = advertising;
    mTotalBanners = advertising.getBanners().size();

    // Keeps the index in range when the new list is shorter: at index 4 with three new banners it
    // restarts at 0. The image itself changes at the next tick.
    if (mBannersCount >= mTotalBanners) {
      mBannersCount = 0;
    }
  }

  public Advertising getAdvertising() {
    return mAdvertising;
  }

  /**
   * Returns null instead of throwing when the index is out of range, as with an empty list;
   * setCurrentBanner then shows the placeholder drawable.
   */
  public Banner getCurrentBanner() {
    Banner banner = null;
    try {
      banner = mAdvertising.getBanners().get(mBannersCount);
    } catch (IndexOutOfBoundsException e) {
      e.printStackTrace();
    }
    return banner;
  }

  public void activate() {
    mIsRunning = true;
  }

  public void deactivate() {
    mIsRunning = false;
  }

  /**
   * Ends the rotation for good, for when the banner's screen is destroyed.
   */
  public void stop() {
    mHandler.removeCallbacks(mRunnable);
  }

  private void setCurrentBanner() {
    final Banner banner = getCurrentBanner();
    if (banner != null) {
      File directory = new File(Constants.PATH_BANNER_IMAGES);
      // Cache entries are named by banner id alone.
      String filename = banner.getId() + ".png";
      File file = new File(directory, filename);
      if (file.exists()) {
        mImageBanner.setImageBitmap(BitmapFactory.decodeFile(Constants.PATH_BANNER_IMAGES + File.separator + filename));
      } else {
        // On a cache miss the image loader fetches the banner URL; the completion callback both
        // stores the bitmap under the banner id and sets it on the view.
        ImageLoader.getInstance().displayImage(banner.getImageUrl(), mImageBanner, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String s, View view) {

          }

          @Override
          public void onLoadingFailed(String s, View view, FailReason failReason) {

          }

          @Override
          public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            Miscellaneous.saveImage(bitmap, Constants.PATH_BANNER_IMAGES, String.valueOf(banner.getId()));
            mImageBanner.setImageBitmap(bitmap);
          }

          @Override
          public void onLoadingCancelled(String s, View view) {

          }
        });
      }

    } else {
      // Placeholder for when there is no banner at the current index.
      mImageBanner.setImageResource(R.drawable.ic_banner_test);
    }
  }
}
