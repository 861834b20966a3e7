package com.mironor.quinielacaliente;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up Universal Image Loader once for the whole process, before any screen displays an
 * image.
 */
public class QuinielaApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
  }
}
