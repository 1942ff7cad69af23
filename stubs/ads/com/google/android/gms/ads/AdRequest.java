// Stand-in for the ad SDK's ad request: it holds the extras of each adapter, and nothing is fetched.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
  /**
   * This is a public field here. The SDK's request gives extras through getNetworkExtrasBundle
   * instead.
   */
  public final Map<Class<?>, Bundle> extras;

  AdRequest(Map<Class<?>, Bundle> extras) {
    this.extras = extras;
  }

  /** Builder of an ad request. */
  public static class Builder {
    private final Map<Class<?>, Bundle> extras = new HashMap<>();

    public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle adapterExtras) {
      extras.put(adapter, adapterExtras);
      return this;
    }

    public AdRequest build() {
      return new AdRequest(extras);
    }
  }
}
