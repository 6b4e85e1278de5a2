/*
 * Checks the Stage Mode screen: its switch, the Do Not Disturb access state, the keep-screen-on
 * flag and the settings rows. openStage resets the filter, sets the access under test, re-reads it
 * through onResume and opens the screen. With access, turning the mode on sets the filter to
 * ALARMS and turning it off restores ALL. Without access, the mode still turns on but leaves the
 * filter alone and offers a grant button. The keep-screen-on state must persist to a newly built
 * activity.
 */
package dev.jalravel.launcher

import android.app.NotificationManager
import android.app.NotificationManager.INTERRUPTION_FILTER_ALARMS
import android.app.NotificationManager.INTERRUPTION_FILTER_ALL
import android.provider.Settings
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h800dp")
class StageModeTest {
    @get:Rule(order = 0) val fresh = FreshApplication()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    /**
     * Infix `and` binds tighter than `!=`, so this tests the masked FLAG_KEEP_SCREEN_ON bit.
     */
    private val keptOn get() = rule.activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0

    private fun openStage(access: Boolean) {
        // Access is granted while the filter is reset to ALL, then set to the value under test.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        notifications.setInterruptionFilter(INTERRUPTION_FILTER_ALL)
        shadowOf(notifications).setNotificationPolicyAccessGranted(access)
        // Resume reads the access afresh, as after a return from settings.
        rule.runOnUiThread { rule.model.onResume() }
        rule.onNodeWithText("Stage Mode · off").performClick()
    }

    @Test
    fun switchQuietsTheDeviceKeepsTheScreenOnAndPersists() {
        openStage(access = true)
        rule.onNodeWithText("Do Not Disturb access granted.").assertExists()
        rule.onAllNodesWithText("Grant access").assertCountEquals(0)

        // The Stage Mode switch is the only toggleable node on the screen.
        rule.onNode(isToggleable()).performClick()
        assertEquals(INTERRUPTION_FILTER_ALARMS, notifications.currentInterruptionFilter)
        rule.onNodeWithText("Stage Mode · on").assertExists()
        assertTrue(keptOn)
        // A second, separately built activity keeps the screen on as well, so the mode is stored,
        // not just held in this activity.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(again.get().window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0)
        // The extra activity is torn down so it does not outlive the test.
        again.pause().stop().destroy()

        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // Home: the Stage Mode chip and the button's "on".
        rule.onNodeWithText("Stage Mode").assertExists()
        // The home button now reads "on", and it reopens the screen to switch the mode off.
        rule.onNodeWithText("Stage Mode · on").performClick()
        rule.onNode(isToggleable()).performClick()
        assertEquals(INTERRUPTION_FILTER_ALL, notifications.currentInterruptionFilter)
        rule.onNodeWithText("Stage Mode · off").assertExists()
        // Turning the mode off restores the ALL filter and clears the keep-screen-on flag.
        assertTrue(!keptOn)
    }

    @Test
    fun withoutAccessTheModeStillTurnsOnAndOffersTheGrant() {
        openStage(access = false)
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Stage Mode · on").assertExists()
        // Without access the filter cannot be changed, so it stays ALL even though the mode is on.
        assertEquals(INTERRUPTION_FILTER_ALL, notifications.currentInterruptionFilter)

        rule.onNodeWithText("Do Not Disturb access is needed to silence the device.").assertExists()
        rule.onNodeWithText("Grant access").performClick()
        // The grant button opens the notification-policy access settings directly.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(rule.activity).nextStartedActivity.action)
    }

    @Test
    fun recommendedRowsOpenTheirSettings() {
        openStage(access = true)
        // Clicks every "Open" button, in on-screen order.
        rule.onAllNodesWithText("Open").apply { fetchSemanticsNodes().indices.forEach { get(it).performClick() } }
        // The shadow hands the started intents back newest first.
        val started = generateSequence { shadowOf(rule.activity).nextStartedActivity }.map { it.action }.toList().reversed()
        // Reversed, the actions follow click order, which is the rows top to bottom: battery
        // optimisation, display, Wi-Fi, then home app settings.
        assertEquals(
            listOf(
                Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                Settings.ACTION_DISPLAY_SETTINGS,
                Settings.ACTION_WIFI_SETTINGS,
                Settings.ACTION_HOME_SETTINGS,
            ),
            started,
        )
    }
}
