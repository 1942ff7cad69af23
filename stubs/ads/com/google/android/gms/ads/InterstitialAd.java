// Stand-in for the ad SDK's interstitial ad: a load makes it loaded at once, showing uses it up;
// nothing is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
  public String adUnitId;
  public boolean loaded;

  public InterstitialAd(Context context) {}

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void loadAd(AdRequest request) {
    // The SDK's ad loads asynchronously and may fail, but this one never fails.
    loaded = true;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    loaded = false;
  }
}
