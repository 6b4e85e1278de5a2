package dev.jalravel.launcher.stage

/** How a check is rendered: passing, worth a look, or a real problem. */
enum class Level {
    /**
     * Declaration order is severity: overall() takes the maximum, so Problem must stay last.
     */
    Ok,
    Warning,
    Problem,
}
