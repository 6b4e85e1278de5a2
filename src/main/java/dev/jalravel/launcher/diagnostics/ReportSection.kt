package dev.jalravel.launcher.diagnostics

/** One titled group of key/value rows in the diagnostic report. */
data class ReportSection(val title: String, val rows: List<Pair<String, String>>)
