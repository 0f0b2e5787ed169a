/*
 * Runs the app the way a device launcher would, by resolving the package's launch intent from the
 * manifest, and prints every log line to standard output while it waits.
 */
package ai.music.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The start: does the Android host's part, launching the app's launcher activity, then waits for its first-open send. */
@RunWith(RobolectricTestRunner::class)
class Launch {
  @Test
  fun start() {
    ShadowLog.stream = System.out
    val app = RuntimeEnvironment.getApplication()
    // The !! throws if the manifest declares no launcher activity for this package.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    while (ShadowLog.getLogsForTag("MainActivity").none { "completed successfully" in it.msg || "Max retries" in it.msg }) {
      Thread.sleep(100)
    }
  }
}
