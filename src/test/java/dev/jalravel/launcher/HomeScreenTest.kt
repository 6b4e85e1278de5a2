/*
 * Checks the home screen's clock, status chips and readiness panel against device state faked
 * through Robolectric shadows. The helpers set audio output, volume, battery, Do Not Disturb and
 * Wi-Fi, and tick advances the main looper so the poll reads them. Wi-Fi state reaches the app
 * only through the ConnectivityManager callbacks it registered, so wifi() is called while the
 * activity is up. Each test sets state first, then ticks, then asserts on rendered text.
 */
package dev.jalravel.launcher

import android.app.NotificationManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.TimeUnit
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    @get:Rule(order = 0) val fresh = FreshApplication()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Getters fetch the service on each use, because every test runs against a new Application.
     */
    private val audio get() = app.getSystemService(AudioManager::class.java)
    private val notifications get() = app.getSystemService(NotificationManager::class.java)

    /** Lets StatusMonitor's one-second poll pick up the device state, then recomposes. */
    private fun tick() {
        // Advancing the paused main looper by one second runs the tasks that fall due, then
        // waitForIdle lets Compose redraw.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        rule.waitForIdle()
    }

    private fun output(type: Int) = shadowOf(audio).setOutputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(type).build()))

    /**
     * Capabilities reach only callbacks already registered, so the app must have registered its
     * network callback before this runs.
     */
    private fun wifi(internet: Boolean) {
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Without VALIDATED the network counts as connected but without internet.
        if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
            .forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps) }
    }

    /**
     * Every value here satisfies one readiness check: wired output, maximum volume, 80% battery,
     * DND on via ALARMS, and validated Wi-Fi.
     */
    private fun readyDevice() {
        output(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0)
        // Notification policy access is granted first so the interruption filter can be set.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS)
        wifi(internet = true)
    }

    @Test
    fun startsAsHomeWithClockChipsPanelsAndActions() {
        // matches needs the whole string to fit, so ".*" allows a suffix after times such as
        // "9:41".
        val clock = SemanticsMatcher("shows a time") { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("""\d{1,2}:\d{2}.*""").matches(it.text) }
        }
        // Exactly one node shows a time, so the clock is rendered once.
        rule.onAllNodes(clock).assertCountEquals(1)
        listOf("Idle", "No network", "DND off", "Dock", "Not ready", "All apps", "Stage Mode · off", "Diagnostics", "Android settings")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // The volume chip is the one percentage: an unknown battery has no chip.
        rule.onAllNodesWithText("%", substring = true).assertCountEquals(1)
    }

    @Test
    fun chipsFollowTheDeviceState() {
        output(AudioDeviceInfo.TYPE_USB_HEADSET)
        // The expected chip uses integer division: had the maximum been 15, 7 * 100 / 15 gives 46.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        shadowOf(audio).setIsMusicActive(true)
        shadowOf(app.getSystemService(BatteryManager::class.java)).apply {
            setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 15)
            setIsCharging(true)
        }
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        // PRIORITY also counts as Do Not Disturb on, not only ALARMS.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
        wifi(internet = false)
        tick()
        listOf("USB audio", "Volume ${7 * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)}%", "Playing", "Wi-Fi · no internet", "Battery 15% · charging", "DND on")
            .forEach { rule.onNodeWithText(it).assertExists() }

        wifi(internet = true)
        // Once charging stops, the battery chip drops its "· charging" suffix.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIsCharging(false)
        tick()
        rule.onNodeWithText("Wi-Fi").assertExists()
        rule.onNodeWithText("Battery 15%").assertExists()
    }

    @Test
    fun readinessPanelJudgesAReadyDevice() {
        // The install check reads the loaded apps list, so the package is installed and the list
        // refreshed before the panel is judged.
        installApp("dev.stagegrid", "Selah Cue")
        rule.runOnUiThread { rule.model.refreshApps() }
        readyDevice()
        tick()
        // The verdict appears only after the apps load and the poll have both landed, hence the
        // wait.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Ready for the stage").fetchSemanticsNodes().isNotEmpty() }
        listOf(
            "Audio goes to a wired or USB output.", "Volume is up.", "Network is connected.",
            "Battery is fine.", "Do Not Disturb is on.", "Selah Cue is installed.",
        ).forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun readinessPanelJudgesAnUnreadyDevice() {
        // Each setting fails its own check: speaker output, volume 1, battery 10%; Wi-Fi and DND
        // are left untouched and so fail as well.
        output(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0)
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 10)
        tick()
        // The install line is the last to resolve, so its appearance marks a fully judged panel.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Selah Cue is not installed.").fetchSemanticsNodes().isNotEmpty() }
        listOf(
            "Not ready", "Audio goes to the built-in speaker. Connect a wired or USB output.", "Volume is low.",
            "No network connection.", "Battery is low. Connect a charger.", "Do Not Disturb is off. Notifications can interrupt.",
        ).forEach { rule.onNodeWithText(it).assertExists() }
    }
}
