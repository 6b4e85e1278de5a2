package dev.jalravel.launcher

/** The top-level destinations of the launcher. */
enum class Screen {
    /**
     * Shown again when Home is pressed while the launcher runs.
     */
    Home,

    Apps,

    Stage,

    Diagnostics,
}
