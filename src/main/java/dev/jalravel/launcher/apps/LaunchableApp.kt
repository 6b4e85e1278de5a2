package dev.jalravel.launcher.apps

/** A launcher-visible app: one `CATEGORY_LAUNCHER` activity. */
data class LaunchableApp(
    val packageName: String,
    val activityName: String,
    val label: String,
)
