/*
 * Turns a map of Android system property strings into nullable device signals for judging a GSI
 * install, where null means a property was missing or unrecognised. The companion's from() reads
 * each property once and normalises it, and candidate derives a verdict from those fields.
 */
package dev.jalravel.launcher.diagnostics

import java.util.Locale

/** Device signals that bear on whether a GSI can be installed. */
data class GsiSignals(
    val treble: Boolean?,
    val abSlots: Boolean?,
    val dynamicPartitions: Boolean?,
    val arm64: Boolean?,
    val vndkVersion: String?,
    val bootloaderLocked: Boolean?,
    val verifiedBootState: String?,
) {
    /**
     * Only treble decides the verdict: treble=true with arm64=false still gives Candidate.
     */
    val candidate: GsiCandidate
        get() = when (treble) {
            true -> GsiCandidate.Candidate
            false -> GsiCandidate.NotTreble
            null -> GsiCandidate.Unknown
        }

    companion object {
        // A prop flag comes back as 0/1 (sometimes true/false); anything else is unknown.
        private fun fromFlag(props: Map<String, String>, key: String): Boolean? =
            when (props[key]?.trim()?.lowercase(Locale.ROOT)) {
                "1", "true" -> true
                "0", "false" -> false
                else -> null
            }

        fun from(props: Map<String, String>): GsiSignals {
            // Trimming makes a whitespace-only suffix count as empty, so it does not imply A/B.
            val slot = props["ro.boot.slot_suffix"]?.trim()
            // For example, "arm64-v8a, armeabi-v7a," becomes ["arm64-v8a", "armeabi-v7a"], with
            // blank entries dropped.
            val abilist = props["ro.product.cpu.abilist"]
                ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }

            // A missing abilist, or one with no entries, leaves arm64 null rather than false.
            return GsiSignals(
                treble = fromFlag(props, "ro.treble.enabled"),
                // A slot suffix alone implies A/B; otherwise fall back to ro.build.ab_update.
                abSlots = if (!slot.isNullOrEmpty()) true else fromFlag(props, "ro.build.ab_update"),
                dynamicPartitions = fromFlag(props, "ro.boot.dynamic_partitions"),
                arm64 = abilist?.takeIf { it.isNotEmpty() }?.contains("arm64-v8a"),
                vndkVersion = props["ro.vndk.version"]?.trim()?.takeIf { it.isNotEmpty() },
                bootloaderLocked = fromFlag(props, "ro.boot.flash.locked"),
                verifiedBootState = props["ro.boot.verifiedbootstate"]?.trim()?.takeIf { it.isNotEmpty() },
            )
        }
    }
}
