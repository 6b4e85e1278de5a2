/*
 * Renders the launcher's screens in Jetpack Compose from a LauncherViewModel. LauncherApp watches
 * the view model's current screen and draws the matching screen inside one padded surface, and
 * Back returns to Home. HomeScreen collects live device status, the dock and favorites lists, the
 * stage-mode flag and whether SelahCue is installed. It turns these into one list of readiness
 * checks. The header chips colour themselves from that list through a check-to-level map, and the
 * readiness panel lists the same results. On wide windows the dock and readiness panels sit side
 * by side; otherwise they stack.
 */
package dev.jalravel.launcher.ui

import android.provider.Settings
import android.text.format.DateFormat
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.jalravel.launcher.LauncherViewModel
import dev.jalravel.launcher.R
import dev.jalravel.launcher.Screen
import dev.jalravel.launcher.apps.AppEntry
import dev.jalravel.launcher.stage.Check
import dev.jalravel.launcher.stage.CheckResult
import dev.jalravel.launcher.stage.Level
import dev.jalravel.launcher.stage.StageReadiness
import dev.jalravel.launcher.status.AudioRoute
import dev.jalravel.launcher.status.NetworkLink
import dev.jalravel.launcher.status.StageStatus
import dev.jalravel.launcher.ui.theme.Stage
import kotlinx.coroutines.delay
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** At or above this width the dock and readiness panels sit side by side. */
private val WIDE_LAYOUT = 840.dp

/** One surface, one [Box] whose content swaps with the screen. */
@Composable
fun LauncherApp(
    model: LauncherViewModel,
    onLaunch: (AppEntry) -> Unit,
    onOpenSettings: (String) -> Unit,
) {
    // Collected with lifecycle awareness, so a change to the model's screen recomposes this
    // function and swaps the content below.
    val screen by model.screen.collectAsStateWithLifecycle()

    // Back always pops to Home.
    BackHandler(enabled = screen != Screen.Home) { model.show(Screen.Home) }

    Surface(modifier = Modifier.fillMaxSize(), color = Stage.Canvas) {
        // safeDrawingPadding keeps content clear of system bars and cutouts, and the extra 24dp is
        // added inside that inset.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .safeDrawingPadding()
                    .padding(24.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Each screen receives the model plus only the callbacks it uses; Diagnostics gets
            // neither launch nor settings callbacks.
            when (screen) {
                Screen.Home -> HomeScreen(model, onLaunch, onOpenSettings)
                Screen.Apps -> AppsScreen(model, onLaunch)
                Screen.Stage -> StageScreen(model, onOpenSettings)
                Screen.Diagnostics -> DiagnosticsScreen(model)
            }
        }
    }
}

/**
 * Stacks the header, a weighted middle area holding the dock and readiness panels, and a bottom
 * row of four equal action buttons.
 */
@Composable
private fun HomeScreen(
    model: LauncherViewModel,
    onLaunch: (AppEntry) -> Unit,
    onOpenSettings: (String) -> Unit,
) {
    val status by model.status.collectAsStateWithLifecycle()
    val dock by model.dock.collectAsStateWithLifecycle()
    val favorites by model.favorites.collectAsStateWithLifecycle()
    val stageOn by model.stageModeOn.collectAsStateWithLifecycle()
    val selahCue by model.selahCueInstalled.collectAsStateWithLifecycle()

    // `null` while unknown; treat that as installed so the hint stays hidden until
    // the answer arrives.
    val cueInstalled = selahCue ?: true
    // Keyed on the raw nullable selahCue as well as status, so the checks are rebuilt only when
    // one of them changes. When selahCue is null, evaluate still receives true.
    val checks = remember(status, selahCue) { StageReadiness.evaluate(status, cueInstalled) }
    // Later duplicates of a check overwrite earlier ones. HomeHeader reads this map with getValue,
    // which throws NoSuchElementException for any check that evaluate did not return.
    val levels = checks.associate { it.check to it.level }

    Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
        HomeHeader(status, levels, stageOn)

        // weight(1f) gives this box the height left after the header and action row, and maxWidth
        // is the width actually available to the two panels.
        BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Built once as a lambda so both layouts share the same Dock arguments and differ only
            // in the modifier passed in.
            val dockPanel: @Composable (Modifier) -> Unit = { modifier ->
                Dock(
                    modifier = modifier,
                    dock = dock,
                    selahCueMissing = !cueInstalled,
                    noFavorites = favorites.isEmpty(),
                    onLaunch = onLaunch,
                )
            }
            // The row splits its width after spacing 2:1. For example, at 900dp the 20dp gap
            // leaves 880dp, so the dock gets about 587dp and the readiness panel about 293dp.
            if (maxWidth >= WIDE_LAYOUT) {
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                    dockPanel(Modifier.weight(2f).fillMaxHeight())
                    ReadinessPanel(checks, modifier = Modifier.weight(1f).fillMaxHeight())
                }
            } else {
                // In the stacked layout the unweighted readiness panel is measured first, and the
                // weighted dock fills whatever height remains.
                Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
                    dockPanel(Modifier.weight(1f).fillMaxWidth())
                    ReadinessPanel(checks, modifier = Modifier.fillMaxWidth())
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // All four buttons take weight 1f and are 56dp tall, so they share the row width
            // equally.
            ActionButton(
                label = stringResource(R.string.action_all_apps),
                modifier = Modifier.weight(1f).height(56.dp),
            ) { model.show(Screen.Apps) }
            // The label joins the stage-mode name and its on/off state with a middle dot. The
            // button switches to the filled style while stage mode is on.
            ActionButton(
                label =
                    stringResource(R.string.action_stage_mode) + " · " +
                        stringResource(if (stageOn) R.string.stage_state_on else R.string.stage_state_off),
                modifier = Modifier.weight(1f).height(56.dp),
                filled = stageOn,
            ) { model.show(Screen.Stage) }
            ActionButton(
                label = stringResource(R.string.action_diagnostics),
                modifier = Modifier.weight(1f).height(56.dp),
            ) { model.show(Screen.Diagnostics) }
            // Passes the platform's general Settings action string, so the caller opens the system
            // settings page rather than a specific panel.
            ActionButton(
                label = stringResource(R.string.action_android_settings),
                modifier = Modifier.weight(1f).height(56.dp),
            ) { onOpenSettings(Settings.ACTION_SETTINGS) }
        }
    }
}

/** A home-screen action button, filled or outlined. */
@Composable
private fun ActionButton(
    label: String,
    modifier: Modifier,
    filled: Boolean = false,
    onClick: () -> Unit,
) {
    // One content lambda serves both button styles, so filled and outlined buttons render their
    // label identically.
    val content: @Composable RowScope.() -> Unit = { Text(label, textAlign = TextAlign.Center) }
    if (filled) {
        Button(onClick = onClick, modifier = modifier, content = content)
    } else {
        OutlinedButton(onClick = onClick, modifier = modifier, content = content)
    }
}

/** Clock on the left, colour-coded status chips on the right. The chips share the
 *  exact [Check] levels the readiness panel uses, so they can never disagree. */
@Composable
private fun HomeHeader(
    status: StageStatus,
    levels: Map<Check, Level>,
    stageOn: Boolean,
) {
    // The clock keeps its natural width, and the chips take the rest, wrapping onto further lines
    // packed toward the right edge.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Clock()
        Spacer(Modifier.width(24.dp))
        FlowRow(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The stage-mode chip appears only while stage mode is on and always uses the accent
            // colour.
            if (stageOn) StatusChip(stringResource(R.string.action_stage_mode), Stage.Accent)
            StatusChip(
                routeLabel(status.primaryOutput),
                Stage.of(levels.getValue(Check.AudioOutput)),
            )
            StatusChip(
                stringResource(R.string.status_volume, status.volumePercent),
                Stage.of(levels.getValue(Check.Volume)),
            )
            // Playback state has no matching check, so its colour comes straight from musicActive
            // rather than from the levels map.
            StatusChip(
                stringResource(if (status.musicActive) R.string.status_playing else R.string.status_idle),
                if (status.musicActive) Stage.Accent else Stage.TextFaint,
            )
            StatusChip(linkLabel(status), Stage.of(levels.getValue(Check.Network)))
            // With no battery reading the chip is skipped entirely, so the Battery level is looked
            // up only when a percentage exists.
            status.batteryPercent?.let { percent ->
                StatusChip(
                    stringResource(
                        if (status.charging) R.string.status_battery_charging else R.string.status_battery,
                        percent,
                    ),
                    Stage.of(levels.getValue(Check.Battery)),
                )
            }
            // The chip shows Do Not Disturb on or off, coloured by the Interruptions check.
            StatusChip(
                stringResource(if (status.doNotDisturb) R.string.status_dnd_on else R.string.status_dnd_off),
                Stage.of(levels.getValue(Check.Interruptions)),
            )
        }
    }
}

@Composable
private fun Clock() {
    val context = LocalContext.current

    // Ticks on each whole second so the minute and the date roll over while the
    // launcher stays open.
    val now by produceState(LocalDateTime.now()) {
        // Runs in produceState's coroutine, which is cancelled when Clock leaves composition, so
        // the endless loop stops with it.
        while (true) {
            value = LocalDateTime.now()
            // Sleeps only until the next whole second. For example, at 345 ms past a second the
            // delay is 1000 − 345 = 655 ms, and the delay always falls between 1 and 1000 ms.
            delay(1_000 - System.currentTimeMillis() % 1_000)
        }
    }

    // The clock follows the user's locale and 12/24-hour preference.
    val locale = LocalConfiguration.current.locales[0]
    // The formatters are not remembered, so they are rebuilt on every recomposition, which happens
    // each second as `now` changes. A change to the 24-hour setting therefore shows up on the next
    // tick.
    val timeFormatter =
        DateTimeFormatter.ofPattern(
            if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a",
            locale,
        )
    // getBestDateTimePattern orders the weekday, day number and full month name as the locale
    // expects, for example weekday first in some locales and day first in others.
    val dateFormatter =
        DateTimeFormatter.ofPattern(
            DateFormat.getBestDateTimePattern(locale, "EEEEdMMMM"),
            locale,
        )

    Column {
        Text(
            text = now.format(timeFormatter),
            style = MaterialTheme.typography.displayMedium,
            fontWeight = FontWeight.Light,
        )
        // Some locales render weekday names in lowercase; titlecasing the first character with the
        // same locale keeps the date starting with a capital.
        Text(
            // Capitalise the first letter of the rendered date.
            text = now.format(dateFormatter).replaceFirstChar { it.titlecase(locale) },
            color = Stage.TextMuted,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

@Composable
private fun Dock(
    dock: List<AppEntry>,
    selahCueMissing: Boolean,
    noFavorites: Boolean,
    onLaunch: (AppEntry) -> Unit,
    modifier: Modifier,
) {
    Panel(modifier = modifier) {
        Text(stringResource(R.string.home_dock_title), style = MaterialTheme.typography.titleLarge)
        // Adaptive fits as many columns of at least 200dp as the width allows. For example, a
        // 650dp panel with 16dp spacing gives (650 + 16) / (200 + 16) ≈ 3.08, so 3 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 200.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Spans every column of its row and appears before the tiles, so the SelahCue warning
            // leads the grid.
            if (selahCueMissing) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Hint(stringResource(R.string.home_selahcue_missing), Stage.Amber)
                }
            }
            // Lazy grid keys must be unique, so the dock must not list the same package name
            // twice. The key also keeps each tile's state attached to its app when the list
            // reorders.
            items(dock, key = { it.app.packageName }) { entry ->
                DockItem(entry, onLaunch)
            }
            // Whether this hint appears depends on the favorites list, not on the dock, and it is
            // placed after all tiles on a full-width row.
            if (noFavorites) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Hint(stringResource(R.string.home_dock_empty), Stage.TextFaint)
                }
            }
        }
    }
}

/** One dock entry: a large tile that launches its app. */
@Composable
private fun DockItem(
    entry: AppEntry,
    onLaunch: (AppEntry) -> Unit,
) {
    // Every dock tile uses the large style, and tapping it passes its own entry back through
    // onLaunch.
    AppTile(entry, onClick = { onLaunch(entry) }, large = true)
}

@Composable
private fun Hint(
    text: String,
    color: Color,
) {
    // A coloured dot, a 10dp gap and muted body text, padded vertically so hints stand apart from
    // the tiles.
    Row(
        modifier = Modifier.padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Dot(color)
        Spacer(Modifier.width(10.dp))
        Text(text, color = Stage.TextMuted, style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun ReadinessPanel(
    checks: List<CheckResult>,
    modifier: Modifier,
) {
    // The single overall level picks both the heading text and its colour, so the title and dot
    // always agree.
    val overall = StageReadiness.overall(checks)
    val title =
        when (overall) {
            Level.Ok -> R.string.ready_ok
            Level.Warning -> R.string.ready_warning
            Level.Problem -> R.string.ready_problem
        }
    Panel(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Dot(Stage.of(overall))
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(title),
                color = Stage.of(overall),
                style = MaterialTheme.typography.titleLarge,
            )
        }
        // Scrolls so no check's sentence is cut off.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Rows follow the order evaluate returned, one per result, each with a dot coloured by
            // its own level.
            checks.forEach { result ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Dot(Stage.of(result.level))
                    Spacer(Modifier.width(10.dp))
                    Text(checkLabel(result), style = MaterialTheme.typography.bodyLarge)
                }
            }
        }
    }
}

/**
 * Every AudioRoute value maps to its own label string.
 */
@Composable
private fun routeLabel(route: AudioRoute): String =
    stringResource(
        when (route) {
            AudioRoute.WiredHeadphones -> R.string.route_wired
            AudioRoute.UsbAudio -> R.string.route_usb
            AudioRoute.Bluetooth -> R.string.route_bluetooth
            AudioRoute.LineOrHdmi -> R.string.route_line
            AudioRoute.BuiltInSpeaker -> R.string.route_speaker
            AudioRoute.Other -> R.string.route_other
        },
    )

@Composable
private fun linkLabel(status: StageStatus): String {
    // The base label names only the link type; whether the internet is reachable is added below.
    val base =
        stringResource(
            when (status.link) {
                NetworkLink.WiFi -> R.string.link_wifi
                NetworkLink.Ethernet -> R.string.link_ethernet
                NetworkLink.Other -> R.string.link_other
                NetworkLink.None -> R.string.link_none
            },
        )
    // The no-internet wording wraps the base label only when a link exists but status.internet is
    // false. For example, Wi-Fi without internet formats link_no_internet with the Wi-Fi label,
    // while None stays plain.
    return if (status.link == NetworkLink.None || status.internet) {
        base
    } else {
        stringResource(R.string.link_no_internet, base)
    }
}

@Composable
private fun checkLabel(result: CheckResult): String =
    stringResource(
        when (result.check) {
            // Audio output, volume and battery have a distinct sentence for each level. Network,
            // interruptions and SelahCue have only two, so any level other than Ok takes the
            // second sentence.
            Check.AudioOutput ->
                when (result.level) {
                    Level.Ok -> R.string.check_audio_ok
                    Level.Warning -> R.string.check_audio_warning
                    Level.Problem -> R.string.check_audio_problem
                }
            Check.Volume ->
                when (result.level) {
                    Level.Ok -> R.string.check_volume_ok
                    Level.Warning -> R.string.check_volume_warning
                    Level.Problem -> R.string.check_volume_problem
                }
            Check.Network ->
                if (result.level == Level.Ok) R.string.check_network_ok else R.string.check_network_warning
            Check.Battery ->
                when (result.level) {
                    Level.Ok -> R.string.check_battery_ok
                    Level.Warning -> R.string.check_battery_warning
                    Level.Problem -> R.string.check_battery_problem
                }
            Check.Interruptions ->
                if (result.level == Level.Ok) R.string.check_dnd_ok else R.string.check_dnd_warning
            Check.SelahCue ->
                if (result.level == Level.Ok) R.string.check_selahcue_ok else R.string.check_selahcue_problem
        },
    )
