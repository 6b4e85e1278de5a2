/*
 * Checks screen switching, Back handling, new-intent handling and the settings fallback in
 * MainActivity. Each screen is opened by clicking its home button, and Back must return to the
 * home screen, detected by its "Dock" text. Settings launches are checked through the shadow's
 * last started intent. The last test pauses and resumes the activity to show that resuming reloads
 * the installed apps.
 */
package dev.jalravel.launcher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h800dp")
class NavigationTest {
    @get:Rule(order = 0) val fresh = FreshApplication()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Only the action and the NEW_TASK bit are checked; the target component is left open.
     */
    private fun assertSettingsStarted(action: String) {
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(action, intent.action)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun androidSettingsOpensAndAnUnhandledActionFallsBackToThem() {
        rule.onNodeWithText("Android settings").performClick()
        assertSettingsStarted(Settings.ACTION_SETTINGS)

        // Only the main settings screen is there to handle a settings action.
        val settings = ComponentName("com.android.settings", "com.android.settings.Settings")
        // Registers a settings activity that resolves only ACTION_SETTINGS.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(settings)
            addIntentFilterForActivity(settings, IntentFilter(Settings.ACTION_SETTINGS).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        // With checkActivities(true), an unresolved intent throws instead of silently succeeding,
        // which forces the fallback path.
        shadowOf(app).checkActivities(true)
        rule.onNodeWithText("Stage Mode · off").performClick()
        // Grant access asks for a settings action no activity handles here, so the launcher must
        // fall back to the main settings screen.
        rule.onNodeWithText("Grant access").performClick()
        assertSettingsStarted(Settings.ACTION_SETTINGS)
    }

    @Test
    fun backReturnsHomeFromEveryScreen() {
        // Each button opens a screen that shows Back; after the system back press the home screen
        // must return.
        for (button in listOf("All apps", "Stage Mode · off", "Diagnostics")) {
            rule.onNodeWithText(button).performClick()
            rule.onNodeWithText("Back").assertExists()
            rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText("Dock").assertExists()
        }
    }

    @Test
    fun homeIntentReturnsHomeAndOtherIntentsDoNot() {
        // Hands an intent to onNewIntent as if the launcher were relaunched while running.
        fun deliver(intent: Intent) = rule.runOnUiThread {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, intent)
        }
        rule.onNodeWithText("All apps").performClick()
        // A non-home intent leaves the current screen alone, so the search field is still shown.
        deliver(Intent(Intent.ACTION_VIEW))
        rule.onNodeWithText("Search apps").assertExists()
        // MAIN with CATEGORY_HOME sends the launcher back to its home screen.
        deliver(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        rule.onNodeWithText("Dock").assertExists()
    }

    @Test
    fun returningToTheLauncherReloadsTheApps() {
        rule.onNodeWithText("All apps").performClick()
        // The first load has resolved once Selah Cue's presence is known.
        rule.waitUntil(5_000) { rule.model.selahCueInstalled.value != null }
        // The app is installed after the first load, so only a later reload can show it.
        installApp("com.example.new", "Newcomer")
        // Dropping to STARTED pauses the activity, and moving back to RESUMED fires the resume
        // that reloads the apps.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitUntil(5_000) { rule.model.apps.value.isNotEmpty() }
        rule.onNodeWithText("Newcomer").assertExists()
    }
}
