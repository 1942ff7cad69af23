// Stand-in for the ad SDK's ad request: it holds the extras of each adapter, and nothing is fetched.
package c.b.b.b.a;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class d {
  public final Map<Class<?>, Bundle> a;

  d(Map<Class<?>, Bundle> extras) {
    a = extras;
  }

  /** Builder of an ad request. */
  public static class a_2 {
    private final Map<Class<?>, Bundle> extras = new HashMap<>();

    public a_2 a(Class<?> adapter, Bundle adapterExtras) {
      extras.put(adapter, adapterExtras);
      return this;
    }

    public d a() {
      return new d(extras);
    }
  }
}
