/*
 * Unit-tests the pure diagnostics rules: SystemProps.parse reads getprop-style output into a map,
 * and GsiSignals.from turns that map into typed signals. Flag values are trimmed and read as true,
 * false or unknown. Blank values count as absent. DeviceReport.toText renders a fixed header, then
 * each section after a blank line.
 */
package dev.jalravel.launcher.diagnostics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DiagnosticsRulesTest {
    @Test
    fun parseReadsGetpropLinesAndSkipsJunk() {
        // Five lines: a normal property, one padded with spaces and an empty value, plain text, an
        // empty key, and one with no space after the colon; only the first, second and last
        // survive.
        val out = "[ro.treble.enabled]: [true]\n  [ro.empty]: []  \nnot a property\n[]: [x]\n[ro.board.platform]:[sm8550]\n"
        assertEquals(
            mapOf("ro.treble.enabled" to "true", "ro.empty" to "", "ro.board.platform" to "sm8550"),
            SystemProps.parse(out),
        )
    }

    @Test
    fun flagsReadOneZeroTrueFalseAndOtherAsUnknown() {
        // Values are trimmed and case-insensitive: " 1 " and "TRUE" mean enabled, "0" and "false"
        // mean not Treble, and anything else or a missing key means unknown.
        fun treble(value: String) = GsiSignals.from(mapOf("ro.treble.enabled" to value))
        assertEquals(GsiCandidate.Candidate, treble(" 1 ").candidate)
        assertEquals(GsiCandidate.Candidate, treble("TRUE").candidate)
        assertEquals(GsiCandidate.NotTreble, treble("0").candidate)
        assertEquals(GsiCandidate.NotTreble, treble("false").candidate)
        assertEquals(GsiCandidate.Unknown, treble("yes").candidate)
        assertEquals(GsiCandidate.Unknown, GsiSignals.from(emptyMap()).candidate)
    }

    @Test
    fun slotSuffixImpliesAbElseAbUpdateDecides() {
        fun ab(vararg props: Pair<String, String>) = GsiSignals.from(mapOf(*props)).abSlots
        // A non-blank slot suffix means A/B even when ab_update says false; a blank suffix falls
        // back to ab_update, and with neither key the answer is null.
        assertEquals(true, ab("ro.boot.slot_suffix" to "_b", "ro.build.ab_update" to "false"))
        assertEquals(false, ab("ro.boot.slot_suffix" to " ", "ro.build.ab_update" to "false"))
        assertNull(ab())
    }

    @Test
    fun abilistAndBlankValues() {
        fun signals(vararg props: Pair<String, String>) = GsiSignals.from(mapOf(*props))
        // The list is split on commas and blank items are skipped; arm64-v8a present gives true,
        // and a list of only blanks gives null.
        assertEquals(true, signals("ro.product.cpu.abilist" to "armeabi-v7a, ,arm64-v8a").arm64)
        assertEquals(false, signals("ro.product.cpu.abilist" to "x86_64,x86").arm64)
        assertNull(signals("ro.product.cpu.abilist" to " , ").arm64)
        assertNull(signals().arm64)
        // Blank values read as null, while "1" for flash.locked reads as locked; non-blank values
        // are trimmed, " 34 " becoming "34".
        val blank = signals("ro.vndk.version" to " ", "ro.boot.verifiedbootstate" to "", "ro.boot.flash.locked" to "1")
        assertNull(blank.vndkVersion)
        assertNull(blank.verifiedBootState)
        assertEquals(true, blank.bootloaderLocked)
        assertEquals("34", signals("ro.vndk.version" to " 34 ").vndkVersion)
    }

    @Test
    fun reportTextListsEachSectionAfterABlankLine() {
        val report = DeviceReport(
            GsiSignals.from(emptyMap()),
            listOf(ReportSection("Device", listOf("a" to "1", "b" to "2")), ReportSection("Camera", emptyList())),
        )
        // Each section starts with a blank line and a "## name" heading, followed by "key: value"
        // rows; an empty section is just its heading.
        assertEquals(
            "# JalraVel Launcher 0.1.0 — diagnóstico\n\n## Device\na: 1\nb: 2\n\n## Camera\n",
            report.toText(),
        )
    }
}
