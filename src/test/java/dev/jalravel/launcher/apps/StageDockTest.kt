/*
 * Unit-tests StageDock's pure list logic and the favourites persistence in LauncherPrefs. build
 * merges installed apps with saved favourites into dock order. toggle adds or removes a package
 * name and never changes pinned packages. The prefs test shows the stored list keeps its order and
 * drops blank lines.
 */
package dev.jalravel.launcher.apps

import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.jalravel.launcher.LauncherPrefs
import dev.jalravel.launcher.app
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StageDockTest {
    /**
     * The label is the package name, so entries compare equal only when package and activity
     * match.
     */
    private fun app(pkg: String, activity: String = "$pkg.Main") = LaunchableApp(pkg, activity, pkg)

    @Test
    fun buildPinsSelahCueFirstAndKeepsOneInstalledEntryPerPackage() {
        val installed = listOf(
            app("b"), app("b", "b.Second"), app(SelahCue.TEST_PACKAGE), app("a"), app(SelahCue.RELEASE_PACKAGE),
        )
        // Worked result: both SelahCue packages come first, release then test; "missing" and the
        // second "a" drop out; the test package is not repeated; and b keeps its first activity,
        // b.Main.
        assertEquals(
            listOf(app(SelahCue.RELEASE_PACKAGE), app(SelahCue.TEST_PACKAGE), app("a"), app("b")),
            StageDock.build(installed, listOf("a", "missing", SelahCue.TEST_PACKAGE, "b", "a")),
        )
    }

    @Test
    fun toggleAppendsRemovesAndKeepsPinned() {
        assertEquals(listOf("a", "b"), StageDock.toggle(listOf("a"), "b"))
        // Toggling "a" in [a, b, a] yields [b, a].
        assertEquals(listOf("b", "a"), StageDock.toggle(listOf("a", "b", "a"), "a"))
        // A pinned package is refused, so the list comes back unchanged.
        assertEquals(listOf("a"), StageDock.toggle(listOf("a"), SelahCue.RELEASE_PACKAGE))
    }

    @Test
    fun favouritesKeepTheirOrderAndDropBlankLines() {
        val prefs = LauncherPrefs(app)
        assertEquals(emptyList<String>(), prefs.favorites)
        // Both "" and " " are dropped, while c, a, b keep their order.
        prefs.favorites = listOf("c", "", "a", " ", "b")
        assertEquals(listOf("c", "a", "b"), LauncherPrefs(app).favorites)
    }
}
