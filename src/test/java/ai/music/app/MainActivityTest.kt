/*
 * Checks MainActivity's launch, first-open reporting, retries, intent handling and back handling
 * against a local HTTP server that event.url points at. The server records each request in posts
 * as its x-app header, a space and its body. It answers with the next status queued in codes.
 * Tests start the activity through launch, which paces them by counting MainActivity log lines,
 * and then assert on posts and those logs. Within one test, reinstall resets the state between
 * launches.
 */
package ai.music.app

import android.content.Intent
import android.os.Build
import com.sun.net.httpserver.HttpServer
import expo.modules.ReactActivityDelegateWrapper
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  /**
   * Port 0 lets the system choose a free port, which startServer reads back for event.url.
   */
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
  private val codes = ConcurrentLinkedQueue<Int>()
  private val posts = ConcurrentLinkedQueue<String>()

  @Before
  fun startServer() {
    server.createContext("/event") { exchange ->
      posts.add(exchange.requestHeaders.getFirst("x-app") + " " + String(exchange.requestBody.readAllBytes()))
      // Each queued code answers one request, in order, and 200 is sent once the queue is empty;
      // -1 means no response body.
      exchange.sendResponseHeaders(codes.poll() ?: 200, -1)
      exchange.close()
    }
    server.start()
    System.setProperty("event.url", "http://127.0.0.1:${server.address.port}/event")
  }

  @After
  fun stopServer() = server.stop(0)

  private fun logs(text: String) = ShadowLog.getLogsForTag("MainActivity").count { text in it.msg }

  /** Launches MainActivity and waits until each first-open send it began has ended. */
  private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
    // Waits until every send begun, as counted by 'App Instance ID', has logged an end; after 20
    // seconds it returns anyway and the asserts decide.
    val deadline = System.currentTimeMillis() + 20_000
    while (logs("App Instance ID") > logs("completed successfully") + logs("Max retries reached") &&
        System.currentTimeMillis() < deadline) Thread.sleep(20)
  }

  @Test
  fun launchBuildsTheExpoDelegateForMain() {
    val delegate = launch().get().reactActivityDelegate
    assertTrue(delegate is ReactActivityDelegateWrapper)
    assertEquals("main", delegate.mainComponentName)
  }

  @Test
  fun firstLaunchReportsFirstOpenOnce() {
    launch()
    assertEquals(1, posts.size)
    val (app, body) = posts.first().split(" ", limit = 2)
    val json = JSONObject(body)
    assertEquals("MYTUNES", app)
    assertEquals("first_open", json.getString("eventName"))
    assertEquals("1.0.0", json.getString("app_version"))
    assertTrue(json.getString("user_pseudo_id").isNotEmpty())
    assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { "native_first_open" in it.msg })

    // A second launch with the same preferences must start no new send.
    launch()
    assertEquals(1, posts.size)
    assertEquals(1, logs("App Instance ID"))
  }

  /** Clears the preferences, the log and the posts, so that the next launch is a first session again. */
  private fun reinstall() {
    // commit writes synchronously, so the next launch already sees empty preferences.
    RuntimeEnvironment.getApplication().getSharedPreferences("MyTunesPrefs", 0).edit().clear().commit()
    ShadowLog.clear()
    posts.clear()
  }

  @Test
  fun retriesOnlyListedCodesAndNetworkErrors() {
    // The 503 answers only the first request and the default 200 the next, so one retry makes two
    // posts; a 404 gets no retry.
    codes.add(503)
    launch()
    assertEquals(2, posts.size)

    reinstall()
    codes.add(404)
    launch()
    assertEquals(1, posts.size)

    reinstall()
    // The socket frees its port when closed, so nothing listens there and every attempt fails:
    // five attempts, then one give-up.
    ServerSocket(0).use { System.setProperty("event.url", "http://127.0.0.1:${it.localPort}/event") }
    launch()
    assertEquals(5, logs("First Open Event Error"))
    assertEquals(1, logs("Max retries reached"))
  }

  @Test
  fun newIntentBecomesTheIntent() {
    val controller = launch()
    val intent = Intent("ai.music.app.NEXT")
    controller.newIntent(intent)
    assertEquals(intent, controller.get().intent)
  }

  @Test
  fun backFinishesOnNewerSdks() {
    val activity = launch().get()
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun backMovesTaskToBackOnSdk30() {
    val activity = launch().get()
    // Set after launch, so only onBackPressed sees level 30.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    activity.onBackPressed()
    assertTrue(shadowOf(activity).isTaskMovedToBack)
    assertFalse(activity.isFinishing)
  }
}
