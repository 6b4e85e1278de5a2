package dev.jalravel.launcher.status

/**
 * A snapshot of the device state the stage-readiness checks read.
 *
 * This is a plain carrier with no Android types in it, so the readiness logic can be
 * exercised on the JVM.
 */
data class StageStatus(
    val outputs: Set<AudioRoute> = emptySet(),

    /** Whether music is active. */
    val musicActive: Boolean = false,

    /** Volume, 0-100. */
    val volumePercent: Int = 0,

    val link: NetworkLink = NetworkLink.None,

    /** Whether the network carries internet traffic. */
    val internet: Boolean = false,

    /** Null when there is no battery reading. */
    val batteryPercent: Int? = null,

    val charging: Boolean = false,

    /** Whether Do Not Disturb is on. */
    val doNotDisturb: Boolean = false,
) {
    /** The output to name, chosen by [AudioRoutes.primary]. */
    val primaryOutput: AudioRoute get() = AudioRoutes.primary(outputs)
}
