package dev.jalravel.launcher.diagnostics

import java.util.concurrent.TimeUnit

object SystemProps {
    // `getprop` prints one `[name]: [value]` entry per line.
    private val LINE = Regex("""\[([^\]]+)]:\s*\[(.*)]""")

    fun parse(output: String): Map<String, String> =
        output.lineSequence()
            .mapNotNull { LINE.matchEntire(it.trim())?.let { m -> m.groupValues[1] to m.groupValues[2] } }
            .toMap()

    /** Reads Android system properties through `getprop`; empty if it can't run. */
    fun read(): Map<String, String> = runCatching {
        val process = ProcessBuilder("getprop").redirectErrorStream(true).start()
        // Output is read to the end before waiting, so a full pipe can't stall getprop.
        val out = process.inputStream.bufferedReader().use { it.readText() }
        // The wait result is ignored; whatever was read is parsed even on timeout.
        process.waitFor(2, TimeUnit.SECONDS)
        parse(out)
    }.getOrDefault(emptyMap())
}

/** Android system properties the pilot diagnostics read. */
val PILOT_PROPS = listOf(
    "ro.product.cpu.abilist",
    "ro.treble.enabled",
    "ro.boot.slot_suffix",
    "ro.build.ab_update",
    "ro.boot.dynamic_partitions",
    "ro.board.platform",
    "ro.vndk.version",
    "ro.vendor.build.version.release",
    "ro.vendor.build.version.sdk",
    "ro.vendor.build.fingerprint",
    "ro.product.first_api_level",
    "ro.boot.verifiedbootstate",
    "ro.boot.flash.locked",
    "ro.oem_unlock_supported",
)
