// Stand-in for Firebase Analytics, a service that can't be had here: it logs events locally and gives this install a generated app instance id.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public final class FirebaseAnalytics {
  private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
  private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

  public static FirebaseAnalytics getInstance(Context context) {
    return INSTANCE;
  }

  /**
   * Only logs the name; params are dropped and nothing is sent to Firebase.
   */
  public void logEvent(String name, Bundle params) {
    Log.i("FirebaseAnalytics", "Logging event: " + name);
  }

  public Task<String> getAppInstanceId() {
    return Tasks.forResult(appInstanceId);
  }
}
