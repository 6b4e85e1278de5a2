package dev.jalravel.launcher.apps

/**
 * StageGrid is the first occupant of the dock: its release and test package
 * names are both pinned.
 */
object SelahCue {
    const val RELEASE_PACKAGE = "dev.stagegrid"
    const val TEST_PACKAGE = "dev.stagegrid.kmp"

    /**
     * This order sets the dock order: the release package is pinned ahead of the test one.
     */
    val packages: List<String> = listOf(RELEASE_PACKAGE, TEST_PACKAGE)
}
