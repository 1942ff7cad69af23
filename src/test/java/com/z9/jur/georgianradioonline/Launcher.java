/*
 * Finds the launcher activity through the package manager's launch intent, loads its class by name
 * and sets it up under Robolectric. It then walks the window's view tree depth first and prints
 * each visible, non-empty text.
 */
package com.z9.jur.georgianradioonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric, the app's host here, launches the manifest's launcher
 * activity and this prints each text that the screen shows, top to bottom. Run on its own with
 * -Dtest=Launcher; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
  @Test
  @SuppressWarnings("unchecked")
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> launcher =
        (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    // Idling lets work posted during setup run before the screen is read.
    shadowOf(Looper.getMainLooper()).idle();
    print(activity.getWindow().getDecorView());
  }

  private static void print(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      // A hidden or gone view hides its whole subtree, so none of its children are printed.
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      // Children are visited in index order, and each subtree is printed before the next sibling.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
