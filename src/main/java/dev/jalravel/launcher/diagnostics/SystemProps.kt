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
