// Stand-in for Expo's SplashScreenManager: there is no splash screen to show here.
package expo.modules.splashscreen;

import android.app.Activity;

public final class SplashScreenManager {
  /**
   * Empty; Expo's installs the splash screen.
   */
  public static void registerOnActivity(Activity activity) {}
}
