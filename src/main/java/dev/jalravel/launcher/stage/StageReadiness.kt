package dev.jalravel.launcher.stage

import dev.jalravel.launcher.status.AudioRoute
import dev.jalravel.launcher.status.NetworkLink
import dev.jalravel.launcher.status.StageStatus

/**
 * Judges the stage-readiness checks from a [StageStatus]. Pure and plain-data, so it needs
 * no device.
 */
object StageReadiness {
    /** Below this volume the device earns a warning. */
    const val LOW_VOLUME_PERCENT = 30
    /** A discharging device below this is a problem. */
    const val LOW_BATTERY_PERCENT = 20
    /** Below this a discharging device earns a warning. */
    const val HALF_BATTERY_PERCENT = 50

    /** Evaluate every check, in the order they are listed. */
    fun evaluate(
        status: StageStatus,
        selahCueInstalled: Boolean,
    ): List<CheckResult> = listOf(
                CheckResult(Check.AudioOutput, audioOutput(status.outputs)),
                CheckResult(
                    Check.Volume,
                    when {
                        // Muted is a problem and 1 to 29 is a warning, e.g. 25% warns and 30%
                        // passes.
                        status.volumePercent == 0 -> Level.Problem
                        status.volumePercent < LOW_VOLUME_PERCENT -> Level.Warning
                        else -> Level.Ok
                    },
                ),
                CheckResult(Check.Network, if (status.link == NetworkLink.None) Level.Warning else Level.Ok),
                CheckResult(Check.Battery, battery(status.batteryPercent, status.charging)),
                CheckResult(Check.Interruptions, if (status.doNotDisturb) Level.Ok else Level.Warning),
                CheckResult(Check.SelahCue, if (selahCueInstalled) Level.Ok else Level.Problem),
            )

    /** The worst level among [results], or [Level.Ok] when there are none. */
    fun overall(results: List<CheckResult>): Level =
        results.maxByOrNull { it.level }?.level ?: Level.Ok

    private fun audioOutput(outputs: Set<AudioRoute>): Level = when {
        // A wired or USB output passes even when Bluetooth or the speaker is also live.
        outputs.contains(AudioRoute.WiredHeadphones) || outputs.contains(AudioRoute.UsbAudio) -> Level.Ok
        // Wireless and line or HDMI outputs pass with a warning. Other, the speaker, or an empty
        // set falls through to Problem.
        outputs.contains(AudioRoute.Bluetooth) || outputs.contains(AudioRoute.LineOrHdmi) -> Level.Warning
        // Only the built-in speaker or nothing usable.
        else -> Level.Problem
    }

    private fun battery(percent: Int?, charging: Boolean): Level = when {
        // No reading: there is nothing to warn about.
        percent == null -> Level.Ok
        // A charger settles the question even on a low reading.
        charging -> Level.Ok
        // While discharging, 15% is a problem, 35% a warning and 50% passes.
        percent < LOW_BATTERY_PERCENT -> Level.Problem
        percent < HALF_BATTERY_PERCENT -> Level.Warning
        else -> Level.Ok
    }
}
