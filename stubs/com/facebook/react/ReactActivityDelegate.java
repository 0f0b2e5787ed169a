// Stand-in for React Native's ReactActivityDelegate: it names the component that the real one would render.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  /**
   * Empty here; the real delegate loads the app.
   */
  public void onCreate(Bundle savedInstanceState) {}
}
