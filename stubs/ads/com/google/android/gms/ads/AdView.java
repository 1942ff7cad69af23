// Stand-in for the ad SDK's banner view: it shows nothing and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
  public AdRequest request;

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Loads a banner for the request. */
  public void loadAd(AdRequest request) {
    // This only stores the request. The SDK's view fetches a banner.
    this.request = request;
  }
}
