package dev.jalravel.launcher.apps

/**
 * The dock: the SelahCue packages pinned first, then the configurable
 * favourites in saved order. Entries with an uninstalled package are
 * filtered at resolve time; the stored list keeps them.
 */
object StageDock {

    fun build(installed: List<LaunchableApp>, favorites: List<String>): List<LaunchableApp> {
        // Only the first launcher activity of each package is kept for the dock.
        val firstByPackage = installed
            .groupBy { it.packageName }
            .mapValues { (_, apps) -> apps.first() }
        // distinct() drops favourites that repeat a pinned package. mapNotNull skips packages that
        // are not installed.
        return (SelahCue.packages + favorites)
            .distinct()
            .mapNotNull { firstByPackage[it] }
    }

    fun isPinned(packageName: String): Boolean = packageName in SelahCue.packages

    /** Add → append; remove → drop; pinned packages are immutable. */
    fun toggle(favorites: List<String>, packageName: String): List<String> = when {
        isPinned(packageName) -> favorites
        // Removes only the first occurrence.
        packageName in favorites -> favorites - packageName
        else -> favorites + packageName
    }
}
