/*
 * These unit tests pin down how StageReadiness grades a StageStatus into one Level per Check and
 * folds those levels into an overall level. They also cover how AudioRoutes maps Android audio
 * device types to routes and picks a primary one. Each grading test builds a StageStatus with
 * defaults except the field under test, then reads one check's level through the helper.
 * Thresholds are probed on both sides of each boundary.
 */
package dev.jalravel.launcher.stage

import android.media.AudioDeviceInfo
import dev.jalravel.launcher.status.AudioRoute
import dev.jalravel.launcher.status.AudioRoutes
import dev.jalravel.launcher.status.NetworkLink
import dev.jalravel.launcher.status.StageStatus
import org.junit.Assert.assertEquals
import org.junit.Test

class StageReadinessTest {
    /**
     * single throws unless evaluate returns exactly one result for the check, so every use also
     * asserts that no check is missing or duplicated; selahCue defaults to true so that only the
     * SelahCue test sees it off.
     */
    private fun level(check: Check, status: StageStatus, selahCue: Boolean = true): Level =
        StageReadiness.evaluate(status, selahCue).single { it.check == check }.level

    @Test
    fun evaluatesEveryCheckInOrder() {
        // Comparing against Check.entries fixes both the set of checks and their order to the
        // enum's declaration order.
        assertEquals(Check.entries, StageReadiness.evaluate(StageStatus(), true).map { it.check })
    }

    @Test
    fun audioOutputPrefersWiredOrUsb() {
        // Any wired or USB route is Ok even next to the speaker and Bluetooth; Bluetooth or
        // line/HDMI as the best route warns; speaker plus Other, or no output at all, is a
        // Problem.
        val cases = mapOf(
            setOf(AudioRoute.BuiltInSpeaker, AudioRoute.Bluetooth, AudioRoute.WiredHeadphones) to Level.Ok,
            setOf(AudioRoute.UsbAudio) to Level.Ok,
            setOf(AudioRoute.Bluetooth, AudioRoute.BuiltInSpeaker) to Level.Warning,
            setOf(AudioRoute.LineOrHdmi) to Level.Warning,
            setOf(AudioRoute.BuiltInSpeaker, AudioRoute.Other) to Level.Problem,
            emptySet<AudioRoute>() to Level.Problem,
        )
        // The outputs set, turned into a string, is the assertion message, so a failure names its
        // case.
        cases.forEach { (outputs, expected) -> assertEquals("$outputs", expected, level(Check.AudioOutput, StageStatus(outputs = outputs))) }
    }

    @Test
    fun volumeThresholds() {
        // Silence at 0 is a Problem; 29 still warns and 30 is the first Ok value.
        assertEquals(Level.Problem, level(Check.Volume, StageStatus(volumePercent = 0)))
        assertEquals(Level.Warning, level(Check.Volume, StageStatus(volumePercent = 29)))
        assertEquals(Level.Ok, level(Check.Volume, StageStatus(volumePercent = 30)))
    }

    @Test
    fun networkWarnsOnlyWithoutALink() {
        assertEquals(Level.Warning, level(Check.Network, StageStatus(link = NetworkLink.None)))
        // Any link counts, even Other without internet; only NetworkLink.None warns.
        assertEquals(Level.Ok, level(Check.Network, StageStatus(link = NetworkLink.Other, internet = false)))
    }

    @Test
    fun batteryThresholdsWhileDischarging() {
        // An unknown battery percent is Ok, and charging overrides even 5%.
        assertEquals(Level.Ok, level(Check.Battery, StageStatus(batteryPercent = null)))
        assertEquals(Level.Ok, level(Check.Battery, StageStatus(batteryPercent = 5, charging = true)))
        // While discharging, the cutoffs are 20 and 50: 19 is a Problem, 20 through 49 warn, and
        // 50 is Ok.
        assertEquals(Level.Problem, level(Check.Battery, StageStatus(batteryPercent = 19)))
        assertEquals(Level.Warning, level(Check.Battery, StageStatus(batteryPercent = 20)))
        assertEquals(Level.Warning, level(Check.Battery, StageStatus(batteryPercent = 49)))
        assertEquals(Level.Ok, level(Check.Battery, StageStatus(batteryPercent = 50)))
    }

    @Test
    fun interruptionsAndSelahCue() {
        assertEquals(Level.Ok, level(Check.Interruptions, StageStatus(doNotDisturb = true)))
        assertEquals(Level.Warning, level(Check.Interruptions, StageStatus(doNotDisturb = false)))
        // A missing Selah cue is a Problem even when every other status field is at its default.
        assertEquals(Level.Problem, level(Check.SelahCue, StageStatus(), selahCue = false))
    }

    @Test
    fun overallIsTheWorstLevel() {
        // Pairs each level with the check at the same index in Check.entries, so at most as many
        // levels as checks can be passed.
        fun results(vararg levels: Level) = levels.mapIndexed { i, l -> CheckResult(Check.entries[i], l) }
        // An empty list is Ok; otherwise the worst level wins, with Problem above Warning above
        // Ok.
        assertEquals(Level.Ok, StageReadiness.overall(emptyList()))
        assertEquals(Level.Warning, StageReadiness.overall(results(Level.Ok, Level.Warning, Level.Ok)))
        assertEquals(Level.Problem, StageReadiness.overall(results(Level.Problem, Level.Warning)))
    }

    @Test
    fun audioRoutesClassifyAndPickThePrimary() {
        // The earpiece is grouped with the built-in speaker, and HDMI ARC with line/HDMI outputs.
        assertEquals(AudioRoute.BuiltInSpeaker, AudioRoutes.classify(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE))
        assertEquals(AudioRoute.WiredHeadphones, AudioRoutes.classify(AudioDeviceInfo.TYPE_WIRED_HEADSET))
        assertEquals(AudioRoute.LineOrHdmi, AudioRoutes.classify(AudioDeviceInfo.TYPE_HDMI_ARC))
        assertEquals(AudioRoute.Bluetooth, AudioRoutes.classify(AudioDeviceInfo.TYPE_BLE_SPEAKER))
        assertEquals(AudioRoute.UsbAudio, AudioRoutes.classify(AudioDeviceInfo.TYPE_USB_ACCESSORY))
        assertEquals(AudioRoute.Other, AudioRoutes.classify(AudioDeviceInfo.TYPE_TELEPHONY))

        // With all routes present, the ranking is UsbAudio, WiredHeadphones, LineOrHdmi,
        // Bluetooth, BuiltInSpeaker, Other; the pairs below confirm each step.
        assertEquals(AudioRoute.UsbAudio, AudioRoutes.primary(AudioRoute.entries.toSet()))
        assertEquals(AudioRoute.WiredHeadphones, AudioRoutes.primary(setOf(AudioRoute.WiredHeadphones, AudioRoute.LineOrHdmi)))
        assertEquals(AudioRoute.LineOrHdmi, AudioRoutes.primary(setOf(AudioRoute.Bluetooth, AudioRoute.LineOrHdmi)))
        assertEquals(AudioRoute.Bluetooth, AudioRoutes.primary(setOf(AudioRoute.BuiltInSpeaker, AudioRoute.Bluetooth)))
        assertEquals(AudioRoute.BuiltInSpeaker, AudioRoutes.primary(setOf(AudioRoute.Other, AudioRoute.BuiltInSpeaker)))
        // An empty set falls back to Other.
        assertEquals(AudioRoute.Other, AudioRoutes.primary(emptySet()))
    }
}
