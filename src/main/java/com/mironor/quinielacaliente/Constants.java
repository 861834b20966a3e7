/*
 * Holds app-wide constants: remote folder URLs for banner, group, user and team images, local
 * image folders, font file paths, a search length minimum, session type codes and activity request
 * codes.
 */
package com.mironor.quinielacaliente;

import android.os.Environment;

public class Constants {
  public static final String BUCKET_BANNERS_URI = "https://s3.amazonaws.com/quinielac/banners/";
  public static final String BUCKET_GROUPS_URI = "https://s3.amazonaws.com/quinielac/groups/";
  public static final String BUCKET_USERS_URI = "https://s3.amazonaws.com/quinielac/users/";
  public static final String URL_TEAMS = "https://s3.amazonaws.com/quinielac/teams/";

  /**
   * Evaluated once when the class loads, from the external storage root; BannerHelper reads and
   * writes banner images under PATH_BANNER_IMAGES.
   */
  public static final String PATH_USER_IMAGES = Environment.getExternalStorageDirectory().toString()
      + "/Android/data/com.mironor.quinielacaliente/images/users";
  public static final String PATH_GROUP_IMAGES = Environment.getExternalStorageDirectory().toString()
      + "/Android/data/com.mironor.quinielacaliente/images/groups";
  public static final String PATH_BANNER_IMAGES = Environment.getExternalStorageDirectory().toString()
      + "/Android/data/com.mironor.quinielacaliente/images/banners";

  public static final String FONT_OPENSANS_BOLD = "fonts/opensans/OpenSans-Bold.ttf";
  public static final String FONT_OPENSANS_LIGHT = "fonts/opensans/OpenSans-Light.ttf";
  public static final String FONT_OPENSANS_SEMIBOLD = "fonts/opensans/OpenSans-Semibold.ttf";
  public static final String FONT_OPENSANS_REGULAR = "fonts/opensans/OpenSans-Regular.ttf";

  public static final int MIN_SEARCH_CHARS = 2;

  public static final int SESSION_EMAIL = 1;
  public static final int SESSION_FACEBOOK = 2;

  /**
   * Request codes for picking and cropping an image; they differ so the two results can be told
   * apart.
   */
  public static final int REQUEST_PICK_IMAGE = 6;
  public static final int REQUEST_CROP_IMAGE = 7;
}
