// Stand-in for the ad SDK's interstitial ad: a load makes it loaded at once, showing uses it up;
// nothing is fetched or shown.
package c.b.b.b.a;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class h {
  public final Interstitial a = new Interstitial();
  public String unitId;

  public h(Context context) {}

  public void a(String unitId) {
    this.unitId = unitId;
  }

  /** The loading and showing side of the interstitial. */
  public static class Interstitial {
    public boolean loaded;

    public void a(Map<Class<?>, Bundle> request) {
      loaded = true;
    }

    public boolean b() {
      return loaded;
    }

    public void c() {
      loaded = false;
    }
  }
}
