/*
 * Tells whether a service class is running by asking the ActivityManager for its running services
 * and comparing class names.
 */
package com.z9.jur.georgianradioonline.service;

import android.app.ActivityManager;
import android.content.Context;

/** Service checks. */
public final class ServiceUtils {
  private ServiceUtils() {}

  /** Whether the given service class is among the services that the system runs. */
  @SuppressWarnings("deprecation")
  public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every entry. On newer platforms the list holds only the app's own
    // services.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }
}
