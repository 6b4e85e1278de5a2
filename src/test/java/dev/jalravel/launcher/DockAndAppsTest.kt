/*
 * Checks the home dock and the all-apps grid against apps installed into Robolectric's package
 * manager. installAndLoad installs apps and waits for the view model's list to hold them.
 * onScreenOrder sorts labels by their measured positions, so order assertions follow the real
 * layout. assertLaunched pops the last started intent and checks that it is an explicit launcher
 * intent for the installed activity. The dev.stagegrid package plays the always-pinned entry
 * throughout.
 */
package dev.jalravel.launcher

import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h800dp")
class DockAndAppsTest {
    @get:Rule(order = 0) val fresh = FreshApplication()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The wait compares sizes, so each pair must be a distinct package with one activity, or the
     * wait times out.
     */
    private fun installAndLoad(vararg apps: Pair<String, String>) {
        apps.forEach { (pkg, label) -> installApp(pkg, label) }
        // refreshApps runs on the UI thread, and the apps flow then fills in asynchronously.
        rule.runOnUiThread { rule.model.refreshApps() }
        rule.waitUntil(5_000) { rule.model.apps.value.size == apps.size }
    }

    /** Labels top to bottom, then left to right, as they stand on screen. */
    private fun onScreenOrder(vararg labels: String): List<String> =
        labels.sortedWith(compareBy({ top(it) }, { left(it) }))

    /**
     * onNodeWithText requires exactly one match, so each label passed in must appear once on
     * screen.
     */
    private fun top(label: String) = rule.onNodeWithText(label).fetchSemanticsNode().positionInRoot.y
    private fun left(label: String) = rule.onNodeWithText(label).fetchSemanticsNode().positionInRoot.x

    /**
     * installApp's default activity is "$pkg.Main", which is the component expected here.
     */
    private fun assertLaunched(pkg: String) {
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, intent.action)
        assertEquals(setOf(Intent.CATEGORY_LAUNCHER), intent.categories)
        assertEquals(ComponentName(pkg, "$pkg.Main"), intent.component)
        // Only the NEW_TASK bit is masked out, so other flags on the intent do not fail the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun dockPinsSelahCueThenFavouritesAndLaunches() {
        // Before any app is installed, both empty-state hints are shown.
        rule.onNodeWithText("Install Selah Cue to pin it here.").assertExists()
        rule.onNodeWithText("No favourites yet. Pin apps from All apps.").assertExists()
        // Favourites are saved before install; "com.example.gone" is never installed, so it must
        // not appear, while beta before alpha fixes the pin order.
        rule.runOnUiThread { listOf("com.example.beta", "com.example.gone", "com.example.alpha").forEach(rule.model::toggleFavorite) }
        installAndLoad("com.example.alpha" to "Alpha", "com.example.beta" to "Beta", "dev.stagegrid" to "Selah Cue", "com.example.other" to "Other")
        rule.waitForIdle()

        // Worked order: the pinned dev.stagegrid entry comes first, then favourites in pin order,
        // so Beta precedes Alpha even though Alpha sorts first.
        assertEquals(listOf("Selah Cue", "Beta", "Alpha"), onScreenOrder("Alpha", "Beta", "Selah Cue"))
        // "Other" is installed but not a favourite, so the dock leaves it out.
        rule.onAllNodesWithText("Other").assertCountEquals(0)
        rule.onAllNodesWithText("Install Selah Cue", substring = true).assertCountEquals(0)
        rule.onAllNodesWithText("No favourites", substring = true).assertCountEquals(0)

        rule.onNodeWithText("Beta").performClick()
        assertLaunched("com.example.beta")
    }

    @Test
    fun aStaleDockEntryReloadsTheApps() {
        installAndLoad("dev.stagegrid" to "Selah Cue")
        // With checkActivities(true), starting an intent that no activity resolves throws, which
        // is how the launch fails once the activity is removed.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).removeActivity(ComponentName("dev.stagegrid", "dev.stagegrid.Main"))
        rule.onNodeWithText("Selah Cue").performClick()
        // The failed launch must trigger a reload; the removed activity leaves the list empty, and
        // the dock falls back to its install hint.
        rule.waitUntil(5_000) { rule.model.apps.value.isEmpty() }
        rule.onNodeWithText("Install Selah Cue to pin it here.").assertExists()
    }

    @Test
    fun allAppsListsSearchesPinsAndLaunches() {
        installAndLoad("com.example.beta" to "beta", "com.example.alpha" to "Alpha", "dev.stagegrid" to "Selah Cue")
        rule.onNodeWithText("All apps").performClick()

        // Alpha, beta, then the dev.stagegrid label shows a case-insensitive sort; a plain
        // code-point sort would put the capital S before "beta".
        assertEquals(listOf("Alpha", "beta", "Selah Cue"), onScreenOrder("Selah Cue", "beta", "Alpha"))
        // The launcher's own entry is not listed among its apps.
        rule.onAllNodesWithText("JalraVel Launcher").assertCountEquals(0)
        // Both texts match one node, so the tile's label and corner text are merged into a single
        // semantics node.
        rule.onNode(hasText("Fixed") and hasText("Selah Cue")).assertExists()
        rule.onAllNodes(hasText("Pin") and hasParent(hasText("Selah Cue"))).assertCountEquals(0)

        // Uppercase input still finds "Alpha", because matching ignores case.
        rule.onNodeWithText("Search apps").performTextInput("ALP")
        rule.onNodeWithText("Alpha").assertExists()
        rule.onAllNodesWithText("beta").assertCountEquals(0)
        rule.onNodeWithText("Search apps").performTextReplacement("zzz")
        // No label contains "zzz", so no tile and hence no Pin button remains.
        rule.onAllNodesWithText("Pin").assertCountEquals(0)
        rule.onNodeWithText("Search apps").performTextReplacement("")

        rule.onNode(hasText("Pin") and hasParent(hasText("beta"))).performClick()
        // A new LauncherPrefs reads the stored list, proving the pin was saved at once.
        assertEquals(listOf("com.example.beta"), LauncherPrefs(app).favorites)
        rule.onNode(hasText("Unpin") and hasParent(hasText("beta"))).performClick()
        assertEquals(emptyList<String>(), LauncherPrefs(app).favorites)
        // Beta is pinned again so that the dock, checked after Back, must show it.
        rule.onNode(hasText("Pin") and hasParent(hasText("beta"))).performClick()

        rule.onNodeWithText("Alpha").performClick()
        assertLaunched("com.example.alpha")

        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Dock").assertExists()
        rule.onNodeWithText("beta").assertExists()
    }
}
