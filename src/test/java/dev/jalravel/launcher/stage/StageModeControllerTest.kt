/*
 * Unit-tests StageModeController against Robolectric's NotificationManager, starting each test
 * with access granted, the filter at ALL and fresh prefs. The tests show that enable sets ALARMS
 * only when it has access and DND is off. disable restores the earlier filter only while the
 * filter is still the one enable set, and only once. resume applies the filter while the mode is
 * on and nothing is saved.
 */
package dev.jalravel.launcher.stage

import android.app.NotificationManager
import android.app.NotificationManager.INTERRUPTION_FILTER_ALARMS
import android.app.NotificationManager.INTERRUPTION_FILTER_ALL
import android.app.NotificationManager.INTERRUPTION_FILTER_PRIORITY
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.jalravel.launcher.LauncherPrefs
import dev.jalravel.launcher.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StageModeControllerTest {
    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    /**
     * Read on each use, so every assertion sees the current filter.
     */
    private val filter get() = notifications.currentInterruptionFilter
    private lateinit var controller: StageModeController

    @Before
    fun grantedAndUnfiltered() {
        access(true)
        notifications.setInterruptionFilter(INTERRUPTION_FILTER_ALL)
        controller = StageModeController(app, LauncherPrefs(app))
    }

    private fun access(granted: Boolean) = shadowOf(notifications).setNotificationPolicyAccessGranted(granted)

    @Test
    fun disableKeepsAFilterTheUserChangedMeanwhile() {
        controller.enable()
        notifications.setInterruptionFilter(INTERRUPTION_FILTER_PRIORITY)
        controller.disable()
        assertEquals(INTERRUPTION_FILTER_PRIORITY, filter)
        // The user's PRIORITY survives disable, yet the mode still reports off.
        assertFalse(controller.isOn())
    }

    @Test
    fun aRepeatedDisableRestoresNothing() {
        controller.enable()
        controller.disable()
        assertEquals(INTERRUPTION_FILTER_ALL, filter)
        notifications.setInterruptionFilter(INTERRUPTION_FILTER_ALARMS)
        // The first disable used up the saved filter, so a second one leaves ALARMS alone.
        controller.disable()
        assertEquals(INTERRUPTION_FILTER_ALARMS, filter)
    }

    @Test
    fun resumeReappliesOnlyWhileOnAndNothingIsSaved() {
        // While the mode is off, resume changes nothing.
        controller.resume()
        assertEquals(INTERRUPTION_FILTER_ALL, filter)

        access(false)
        // Without access, enable turns the mode on but cannot set the filter; once access arrives,
        // resume applies ALARMS.
        controller.enable()
        access(true)
        controller.resume()
        assertEquals(INTERRUPTION_FILTER_ALARMS, filter)

        // The user lifts DND while the mode stays on: a saved filter means resume leaves it.
        notifications.setInterruptionFilter(INTERRUPTION_FILTER_ALL)
        controller.resume()
        assertEquals(INTERRUPTION_FILTER_ALL, filter)
    }

    @Test
    fun enableLeavesAnExistingDndFilterAlone() {
        notifications.setInterruptionFilter(INTERRUPTION_FILTER_PRIORITY)
        // DND is already on, so enable saves nothing and keeps PRIORITY; disable then has nothing
        // to restore.
        controller.enable()
        assertEquals(INTERRUPTION_FILTER_PRIORITY, filter)
        notifications.setInterruptionFilter(INTERRUPTION_FILTER_ALARMS)
        controller.disable()
        assertEquals(INTERRUPTION_FILTER_ALARMS, filter)
    }
}
