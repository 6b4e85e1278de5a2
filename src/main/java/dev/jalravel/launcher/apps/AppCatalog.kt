/*
 * Asks the package manager for every activity matching MAIN plus LAUNCHER and drops the launcher's
 * own package. Each match becomes a LaunchableApp with its label and an optional icon sized to the
 * caller's pixel count. Results are then ordered by label with a locale collator, and launchIntent
 * rebuilds an explicit intent for one entry.
 */
package dev.jalravel.launcher.apps

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import java.text.Collator

/** Reads the launcher-visible activities (`ACTION_MAIN` + `CATEGORY_LAUNCHER`). */
class AppCatalog(context: Context) {

    private val packageManager = context.packageManager
    /**
     * Compared against each activity's package in load to keep this launcher out of its own list.
     */
    private val ownPackage = context.packageName

    /** Every app that has a launcher activity, own package excluded, label-sorted. */
    fun load(iconSizePx: Int): List<AppEntry> {
        // PRIMARY strength ignores case and accents, so "apple" and "Äpple" compare equal.
        val collator = Collator.getInstance().apply { strength = Collator.PRIMARY }
        return queryLauncherActivities()
            .filter { it.activityInfo.packageName != ownPackage }
            .map { resolve ->
                val app = LaunchableApp(
                    packageName = resolve.activityInfo.packageName,
                    activityName = resolve.activityInfo.name,
                    label = resolve.loadLabel(packageManager).toString(),
                )
                // A failure to load or rasterise the icon gives a null icon rather than dropping
                // the app.
                AppEntry(app, runCatching { resolve.loadIcon(packageManager).toBitmap(iconSizePx, iconSizePx).asImageBitmap() }.getOrNull())
            }
            .sortedWith { a, b -> collator.compare(a.app.label, b.app.label) }
    }

    /** The explicit launch intent. */
    fun launchIntent(app: LaunchableApp): Intent =
        Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app.packageName, app.activityName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)

    private fun queryLauncherActivities(): List<ResolveInfo> {
        val probe = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // API 33 added the ResolveInfoFlags overload, so older releases use the deprecated
        // int-flags call.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.queryIntentActivities(
                probe,
                PackageManager.ResolveInfoFlags.of(0L),
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.queryIntentActivities(probe, 0)
        }
    }
}
