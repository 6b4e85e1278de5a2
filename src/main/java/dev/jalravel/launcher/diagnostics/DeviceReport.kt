package dev.jalravel.launcher.diagnostics

/** Structured device snapshot: GSI signals plus titled report sections. */
data class DeviceReport(
    val gsi: GsiSignals,
    val sections: List<ReportSection>,
)
{
	/** Plain-text rendering: a header line, then each section title followed by its key: value rows. */
	fun toText(): String = buildString {
		appendLine("# JalraVel Launcher 0.1.0 — diagnóstico")
		// Sections render in list order, each after a blank line; gsi is not part of this text.
		for (section in sections) {
			appendLine()
			appendLine("## ${section.title}")
			for ((key, value) in section.rows) appendLine("$key: $value")
		}
	}
}
