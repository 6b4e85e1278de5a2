package dev.jalravel.launcher.stage

import android.app.NotificationManager
import android.content.Context
import dev.jalravel.launcher.LauncherPrefs

/**
 * Turns Stage Mode on and off, and owns the one system change it makes: Do Not Disturb.
 *
 * On, and only with Notification Policy access, Stage Mode moves the device from the
 * unfiltered state to the DND filter that admits alarms. The filter it replaces is saved
 * and put back on exit, if the alarms-only filter is still in place. Without the grant
 * the filter is left alone.
 */
class StageModeController(
    context: Context,
    private val prefs: LauncherPrefs,
) {
    private val notifications: NotificationManager =
        context.getSystemService(NotificationManager::class.java)

    /** Whether the system has granted the DND access Stage Mode drives. */
    val hasDndAccess: Boolean get() = notifications.isNotificationPolicyAccessGranted

    fun isOn(): Boolean = prefs.stageMode

    /** Turn Stage Mode on and, with access, quiet the device. */
    fun enable() {
        // Set before applyDnd, so Stage Mode counts as on even without DND access.
        prefs.stageMode = true
        applyDnd()
    }

    /** Turn Stage Mode off and put the interruption filter back as it was. */
    fun disable() {
        prefs.stageMode = false
        val previous = prefs.filterBeforeStage
        // Cleared before restoring, so a repeated disable() has no stale filter to put back.
        prefs.filterBeforeStage = LauncherPrefs.NO_FILTER
        // Restore only while the alarms-only filter is still active; a filter the user changed
        // meanwhile is kept.
        if (previous != LauncherPrefs.NO_FILTER && hasDndAccess &&
            notifications.currentInterruptionFilter == STAGE_FILTER
        ) {
            notifications.setInterruptionFilter(previous)
        }
    }

    /**
     * Apply the quieted filter while Stage Mode is on and no earlier filter has been saved yet,
     * without re-saving an already-replaced "before" value.
     */
    fun resume() {
        // A saved NO_FILTER means nothing is saved yet, so applying again never overwrites the
        // filter kept for disable().
        if (prefs.stageMode && prefs.filterBeforeStage == LauncherPrefs.NO_FILTER) {
            applyDnd()
        }
    }

    private fun applyDnd() {
        if (!hasDndAccess) return
        val current = notifications.currentInterruptionFilter
        // Only an unfiltered device is changed; an existing DND filter is left alone and nothing
        // is saved.
        if (current == NotificationManager.INTERRUPTION_FILTER_ALL) {
            prefs.filterBeforeStage = current
            notifications.setInterruptionFilter(STAGE_FILTER)
        }
    }

    companion object {
        // Alarms-only: silence notifications and calls; alarms still get through.
        const val STAGE_FILTER = NotificationManager.INTERRUPTION_FILTER_ALARMS
    }
}
