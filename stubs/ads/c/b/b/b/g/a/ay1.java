// Stand-in for the ad SDK's initialiser: it records the app id and starts nothing.
package c.b.b.b.g.a;

import android.content.Context;

public class ay1 {
  private static final ay1 INSTANCE = new ay1();
  public String appId;

  public static ay1 a() {
    return INSTANCE;
  }

  public void a(Context context, String appId, Object listener) {
    this.appId = appId;
  }
}
