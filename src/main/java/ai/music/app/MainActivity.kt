/*
 * Hosts the React Native component "main" and, on the first launch only, reports a first-open
 * event to Firebase Analytics and to an HTTP endpoint. onCreate reads a flag from private shared
 * preferences, logs the Firebase event, then asks Firebase for the app instance ID. When that
 * asynchronous task succeeds, a new thread posts the ID with app and device details through
 * sendAppInstanceIdToServer. The flag is cleared as soon as the ID request is scheduled, so later
 * launches never repeat the report, whatever its outcome.
 */
package ai.music.app

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.google.firebase.analytics.FirebaseAnalytics
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager
import java.io.BufferedOutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class MainActivity : ReactActivity() {

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Stores the new intent so later getIntent calls see it rather than the intent that first
    // launched the activity.
    setIntent(intent)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The splash screen is registered before super.onCreate builds the React delegate, and super
    // gets null rather than savedInstanceState, so the saved bundle is not handed on.
    SplashScreenManager.registerOnActivity(this)
    super.onCreate(null)

    val sharedPreferences = getSharedPreferences("MyTunesPrefs", MODE_PRIVATE)
    // Defaults to true when the key is absent, so a fresh install or cleared app data counts as a
    // first session.
    val isFirstSession = sharedPreferences.getBoolean("is_first_session", true)

    if (isFirstSession) {
      // Log first open event
      val firebaseAnalytics = FirebaseAnalytics.getInstance(this)

      // Log to Firebase Analytics
      try {
        firebaseAnalytics.logEvent("native_first_open", null)
        Log.d("MainActivity", "Logged native_first_open event to Firebase Analytics")
      } catch (e: Exception) {
        Log.e("MainActivity", "Error logging native_first_open event")
      }

      // Get app instance ID
      firebaseAnalytics.appInstanceId.addOnCompleteListener { task ->
        if (task.isSuccessful) {
          val appInstanceId = task.result
          Log.d("MainActivity", "App Instance ID: $appInstanceId")

          // Send the ID to the server on a background thread
          if (appInstanceId != null) {
            // The completion listener runs on the main thread, where network I/O is not allowed,
            // so each successful lookup starts one thread that lasts through all retries.
            Thread {
              sendAppInstanceIdToServer(appInstanceId)
            }.start()
          }
        } else {
          Log.e("MainActivity", "App Instance ID not found", task.exception)
        }
      }

      // Mark first session as complete
      sharedPreferences.edit().putBoolean("is_first_session", false).apply()
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          false,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ){})

  override fun invokeDefaultOnBackPressed() {
    /**
     * On Android 11 and lower, move the task to the back instead of finishing the root activity;
     * fall back to the default behaviour if that is not possible.
     */
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // With nonRoot false, moveTaskToBack only succeeds when this activity is the task's root; on
      // false the default handling runs instead.
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      return
    }

    super.invokeDefaultOnBackPressed()
  }

  private fun sendAppInstanceIdToServer(appInstanceId: String) {
    val maxRetries = 5
    var currentRetry = 0

    // currentRetry counts attempts made, so there are at most five requests. Example: five
    // straight 503 responses give attempts 1 to 5 with a one-second sleep after attempts 1 to 4,
    // about four seconds of waiting.
    while (currentRetry < maxRetries) {
      try {
        val url = URL(System.getProperty("event.url", "https://api.example/event"))
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("x-app", "MYTUNES")
        connection.doOutput = true

        val appVersion = packageManager.getPackageInfo(packageName, 0).versionName
        val deviceBrand = Build.MANUFACTURER
        val deviceModel = Build.MODEL
        val osVersion = Build.VERSION.RELEASE

        val jsonPayload = """
          {
            "user_pseudo_id": "$appInstanceId",
            "eventName": "first_open",
            "platform": "android",
            "app_version": "$appVersion",
            "device_properties": {
              "mobile_brand_name": "$deviceBrand",
              "os_version": "$osVersion",
              "mobile_model_name": "$deviceModel",
              "os_name": "Android"
            }
          }
        """.trimIndent()

        BufferedOutputStream(connection.outputStream).use { os ->
          OutputStreamWriter(os, Charsets.UTF_8).use { writer ->
            writer.write(jsonPayload)
            writer.flush()
          }
        }

        // Reading responseCode sends the request and blocks until the status arrives; the response
        // body is never read.
        val responseCode = connection.responseCode
        connection.disconnect()
        currentRetry++

        Log.d("MainActivity", "First Open Event Response Code: $responseCode (Attempt $currentRetry)")

        // Check if we should retry
        if (responseCode in listOf(429, 500, 501, 502, 503)) {
          if (currentRetry < maxRetries) {
            Log.w("MainActivity", "Retrying in 1 second... (Attempt ${currentRetry + 1}/$maxRetries)")
            Thread.sleep(1000)
          } else {
            Log.e("MainActivity", "Max retries reached. Failed to send first open event.")
          }
        } else {
          // Any status outside the retry list, including other 4xx and 5xx codes such as 504,
          // lands here and ends the loop.
          Log.d("MainActivity", "First Open Event completed successfully")
          break
        }

      } catch (e: Exception) {
        // Thrown errors, such as a connection failure or missing package info, use up an attempt
        // just as a retryable status does.
        currentRetry++
        Log.e("MainActivity", "First Open Event Error (Attempt $currentRetry/$maxRetries): ${e.message}")

        if (currentRetry < maxRetries) {
          try {
            Thread.sleep(1000)
          } catch (ie: InterruptedException) {
            Log.e("MainActivity", "Sleep interrupted: ${ie.message}")
            // An interrupt during the wait ends all further attempts on this thread.
            break
          }
        } else {
          Log.e("MainActivity", "Max retries reached. Failed to send first open event.")
        }
      }
    }
  }
}
