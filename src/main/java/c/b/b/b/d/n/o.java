package c.b.b.b.d.n;

import android.app.ActivityManager;
import android.content.Context;

/** Service checks. */
public final class o {
  private o() {}

  /** Whether the given service class is among the services that the system runs. */
  @SuppressWarnings("deprecation")
  public static boolean a(Class<?> serviceClass, Context context) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }
}
