// Stand-in for the ad SDK's initialiser: it records the app id and starts nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
  public static String appId;

  private MobileAds() {}

  public static void initialize(Context context, String appId) {
    MobileAds.appId = appId;
  }
}
