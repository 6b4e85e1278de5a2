/*
 * Drives the Diagnostics screen on a 1280x800dp Robolectric display from a single test. It opens
 * the screen and waits for the report to render, then checks the Treble verdict and scrolls the
 * lazy list to each section. It then exercises Copy, Share and Refresh in turn. Copy and Share are
 * checked against report.toText() from the view model, so the screen and the text export must
 * agree. Refresh must publish a new report object.
 */
package dev.jalravel.launcher

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h800dp")
class DiagnosticsTest {
    /**
     * Order 0 runs before the compose rule, so the view-model factory is reset before MainActivity
     * is created.
     */
    @get:Rule(order = 0) val fresh = FreshApplication()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * waitUntil polls for up to 10 000 ms and throws if no node with that text ever appears; every
     * read of the report goes through it first.
     */
    private fun awaitReport() = rule.waitUntil(10_000) { rule.onAllNodesWithText("Generic System Image").fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun reportShowsTheVerdictAndSectionsAndIsCopiedSharedAndRefreshed() {
        rule.onNodeWithText("Diagnostics").performClick()
        awaitReport()
        // stubs/build.prop has ro.treble.enabled=true and no ro.oem_unlock_supported.
        rule.onNodeWithText("Treble is enabled: this device is a GSI candidate.").assertExists()
        // Rows outside the viewport are absent from the semantics tree, so they are reached by
        // scrolling the one scrollable node.
        val list = rule.onNode(hasScrollToNodeAction())
        list.performScrollToNode(hasText("ro.oem_unlock_supported"))
        // An absent property is rendered as this placeholder rather than as an empty value.
        rule.onNodeWithText("(not visible)").assertExists()
        listOf("Device", "System properties", "Audio", "Camera").forEach { list.performScrollToNode(hasText(it)) }
        // Rows are key/value pairs, so toMap gives lookup by property name; index 1 is the section
        // that carries ro.treble.enabled.
        val report = rule.model.report.value!!
        assertEquals("true", report.sections[1].rows.toMap()["ro.treble.enabled"])

        rule.onNodeWithText("Copy").performClick()
        // The primary clip must hold exactly the text export, item 0.
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(report.toText(), clip.getItemAt(0).text)

        rule.onNodeWithText("Share").performClick()
        // The chooser wraps the real share intent in EXTRA_INTENT, whose EXTRA_TEXT must again
        // equal the text export.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated on newer APIs; the suppression keeps the
        // build quiet.
        @Suppress("DEPRECATION")
        assertEquals(report.toText(), chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        rule.onNodeWithText("Refresh").performClick()
        awaitReport()
        // assertNotSame checks identity, so Refresh must publish a new object even if its contents
        // are equal.
        assertNotSame(report, rule.model.report.value)
    }
}
