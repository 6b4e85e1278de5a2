package dev.jalravel.launcher.stage

/** One check with its outcome. */
data class CheckResult(
    val check: Check,
    val level: Level,
)
