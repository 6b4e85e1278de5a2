/*
 * Renders the stage mode screen as a scrollable column of three panels, driven by two state flows
 * from LauncherViewModel. The first panel shows and toggles stage mode and reports the dndAccess
 * flag, offering a button to the notification policy access settings while that flag is false. The
 * second panel is fixed text about the game mode. The third lists each RECOMMENDED setting with an
 * open button. No button launches settings itself: each hands a Settings action string to
 * onOpenSettings, and the caller decides how to open it.
 */
package dev.jalravel.launcher.ui

import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.jalravel.launcher.LauncherViewModel
import dev.jalravel.launcher.R
import dev.jalravel.launcher.Screen
import dev.jalravel.launcher.ui.theme.Stage

// Label resource paired with the system settings action it opens.
private val RECOMMENDED = listOf(
    R.string.stage_battery to Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
    R.string.stage_display to Settings.ACTION_DISPLAY_SETTINGS,
    R.string.stage_wifi to Settings.ACTION_WIFI_SETTINGS,
    R.string.stage_home to Settings.ACTION_HOME_SETTINGS,
)

@Composable
fun StageScreen(model: LauncherViewModel, onOpenSettings: (String) -> Unit) {
    // Both flows are collected with lifecycle awareness, so the screen recomposes whenever either
    // value changes while it is shown.
    val on by model.stageModeOn.collectAsStateWithLifecycle()
    val dndAccess by model.dndAccess.collectAsStateWithLifecycle()
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The trailing lambda passed to ScreenHeader switches the model to Screen.Home.
        ScreenHeader(stringResource(R.string.stage_title)) { model.show(Screen.Home) }
        Panel(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The title joins two resources, for example the mode name, a middle dot, then the
                // on or off word chosen from the current value.
                Text(
                    "${stringResource(R.string.action_stage_mode)} · ${stringResource(if (on) R.string.stage_state_on else R.string.stage_state_off)}",
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.weight(1f),
                )
                // The switch does not hold its own state: it passes the new checked value straight
                // to setStageMode, and both the switch and the title change only once stageModeOn
                // emits the new value.
                Switch(checked = on, onCheckedChange = model::setStageMode)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The dot is mint while access is granted and amber while it is missing.
                Dot(if (dndAccess) Stage.Mint else Stage.Amber)
                Spacer(Modifier.width(10.dp))
                Text(
                    stringResource(if (dndAccess) R.string.stage_dnd_granted else R.string.stage_dnd_missing),
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.weight(1f),
                )
                // The grant button and its spacer are shown only while dndAccess is false, and
                // they disappear as soon as the flow reports true.
                if (!dndAccess) {
                    Spacer(Modifier.width(12.dp))
                    Button(onClick = { onOpenSettings(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS) }) {
                        Text(stringResource(R.string.stage_dnd_grant))
                    }
                }
            }
        }
        Panel(Modifier.fillMaxWidth()) {
            Text(
                stringResource(R.string.stage_modes_title),
                style = MaterialTheme.typography.titleMedium,
                color = Stage.TextMuted,
            )
            // This panel reads no state, so it stays the same whatever the stage mode or access
            // values are.
            Text(stringResource(R.string.mode_game), style = MaterialTheme.typography.bodyLarge)
            Text(
                stringResource(R.string.mode_game_note),
                style = MaterialTheme.typography.bodyMedium,
                color = Stage.TextMuted,
            )
        }
        Panel(Modifier.fillMaxWidth()) {
            Text(
                stringResource(R.string.stage_recommended_title),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                stringResource(R.string.stage_recommended_intro),
                style = MaterialTheme.typography.bodyMedium,
                color = Stage.TextMuted,
            )
            // Each label and action pair becomes one row, in list order, so the four entries give
            // four rows.
            RECOMMENDED.forEach { (label, action) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(label),
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(12.dp))
                    // Each button's lambda captures its own row's action, so every button opens
                    // only the settings page paired with its label.
                    OutlinedButton(onClick = { onOpenSettings(action) }) {
                        Text(stringResource(R.string.action_open))
                    }
                }
            }
        }
    }
}
