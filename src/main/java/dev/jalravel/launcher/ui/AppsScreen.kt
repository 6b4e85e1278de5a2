/*
 * Builds the all-apps screen from three view-model flows: the apps list, the favourite package
 * names and the dock entries. A saved search string narrows the apps by label before they reach an
 * adaptive grid of AppTile. Each tile launches through the caller's onLaunch. Its corner shows
 * either a fixed label for packages StageDock.isPinned accepts, or a pin/unpin button that calls
 * model.toggleFavorite. The favorites and dock flows then emit again, so button labels and
 * highlights update on the next recomposition without any local state.
 */
package dev.jalravel.launcher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.jalravel.launcher.LauncherViewModel
import dev.jalravel.launcher.R
import dev.jalravel.launcher.Screen
import dev.jalravel.launcher.apps.AppEntry
import dev.jalravel.launcher.apps.StageDock
import dev.jalravel.launcher.ui.theme.Stage

/** All launcher apps, searchable by label; each tile launches its app and pins or unpins it. */
@Composable
fun AppsScreen(model: LauncherViewModel, onLaunch: (AppEntry) -> Unit) {
    // Each flow is collected only while the lifecycle is at least STARTED, so the screen sees
    // fresh values after returning from another app.
    val apps by model.apps.collectAsStateWithLifecycle()
    val favorites by model.favorites.collectAsStateWithLifecycle()
    val dock by model.dock.collectAsStateWithLifecycle()
    // rememberSaveable keeps the typed query across configuration changes and activity recreation.
    var query by rememberSaveable { mutableStateOf("") }
    // An empty query is contained in every label, so an empty search shows all apps; matching
    // ignores case, so "ALP" keeps "Alpha" and drops "beta".
    val shown = apps.filter { it.app.label.contains(query, ignoreCase = true) }
    // Docked entries are reduced to package names, so every activity tile of a docked package is
    // highlighted, not only the docked activity.
    val docked = dock.map { it.app.packageName }.toSet()

    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The header's back action switches the view model to Home; it does not touch the query.
        ScreenHeader(stringResource(R.string.apps_title)) { model.show(Screen.Home) }
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            label = { Text(stringResource(R.string.apps_search)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Text(stringResource(R.string.apps_hint), style = MaterialTheme.typography.bodyMedium, color = Stage.TextMuted)
        // Adaptive cells fit as many columns of at least 160dp as the width allows, never fewer
        // than one.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 160.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // A package may have several launcher activities, so the key names the activity too.
            items(shown, key = { "${it.app.packageName}/${it.app.activityName}" }) { entry ->
                val packageName = entry.app.packageName
                // Highlight compares by package against the docked set built above.
                AppTile(
                    entry,
                    onClick = { onLaunch(entry) },
                    highlight = packageName in docked,
                    corner = {
                        // Selah Cue's packages are always in the dock and can't be unpinned.
                        if (StageDock.isPinned(packageName)) {
                            // Pinned packages get plain text instead of a button, so this screen
                            // offers no way to unpin them.
                            Text(
                                stringResource(R.string.apps_fixed),
                                modifier = Modifier.padding(12.dp),
                                style = MaterialTheme.typography.labelMedium,
                                color = Stage.TextMuted,
                            )
                        } else {
                            // Favourites are keyed by package, so toggling one tile flips the
                            // button on every tile of that package.
                            TextButton(onClick = { model.toggleFavorite(packageName) }) {
                                // The label reads the collected favorites, so it changes only
                                // after toggleFavorite's update reaches the flow.
                                Text(stringResource(if (packageName in favorites) R.string.apps_unpin else R.string.apps_pin))
                            }
                        }
                    },
                )
            }
        }
    }
}
