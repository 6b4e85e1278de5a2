/*
 * Renders the diagnostics screen from the view model's report flow. While the report is null it
 * shows a loading line; otherwise it shows a GSI verdict card, then one panel per report section.
 * Refresh asks the model to rebuild the report. Copy and share both send the report's toText()
 * output out of the app, through the clipboard or a share chooser. Every row goes through
 * KeyValue, and nullable values fall back to the "unknown" string.
 */
package dev.jalravel.launcher.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.jalravel.launcher.LauncherViewModel
import dev.jalravel.launcher.R
import dev.jalravel.launcher.Screen
import dev.jalravel.launcher.diagnostics.DeviceReport
import dev.jalravel.launcher.diagnostics.GsiCandidate
import dev.jalravel.launcher.diagnostics.GsiSignals
import dev.jalravel.launcher.diagnostics.ReportSection
import dev.jalravel.launcher.ui.theme.Stage

/** Device diagnostics — the detected GSI verdict up top, then each report section. */
@Composable
fun DiagnosticsScreen(model: LauncherViewModel) {
    val report by model.report.collectAsStateWithLifecycle()
    // The report is a delegated property, so it is copied into a local val; only the local can be
    // smart-cast to non-null in the branches below.
    val loaded = report
    val context = LocalContext.current

    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The header's back action returns to the Home screen through the model rather than
        // popping a navigation stack.
        ScreenHeader(stringResource(R.string.diag_title)) { model.show(Screen.Home) }
        Text(
            stringResource(R.string.diag_intro),
            style = MaterialTheme.typography.bodyMedium,
            color = Stage.TextMuted,
        )

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Refresh is shown even before the first report arrives, so it stays available while
            // the loading text is on screen.
            OutlinedButton(onClick = model::refreshReport) {
                Text(stringResource(R.string.diag_refresh))
            }
            // Copy and share only appear once there is a report to turn into text.
            if (loaded != null) {
                OutlinedButton(onClick = { copy(context, loaded.toText()) }) {
                    Text(stringResource(R.string.diag_copy))
                }
                OutlinedButton(onClick = { share(context, loaded.toText()) }) {
                    Text(stringResource(R.string.diag_share))
                }
            }
        }

        if (loaded == null) {
            Text(stringResource(R.string.diag_loading), style = MaterialTheme.typography.bodyLarge)
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                item {
                    GsiPanel(loaded.gsi)
                }
                // Sections are keyed by title, so titles must be unique within one report; a lazy
                // list rejects duplicate keys at runtime.
                items(loaded.sections, key = { it.title }) { section ->
                    SectionItem(section)
                }
            }
        }
    }
}

/** The headline card — whether this build looks like a GSI, with the signals behind it. */
@Composable
private fun GsiPanel(gsi: GsiSignals) {
    // This when is an expression with no else branch, so it must cover every candidate value;
    // adding a value means adding a colour and verdict here.
    val (tone, verdict) = when (gsi.candidate) {
        GsiCandidate.Candidate -> Stage.Accent to R.string.gsi_candidate
        GsiCandidate.NotTreble -> Stage.Danger to R.string.gsi_not_treble
        GsiCandidate.Unknown -> Stage.Amber to R.string.gsi_unknown
    }
    Panel(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Dot(tone)
            Spacer(Modifier.width(10.dp))
            Text(stringResource(R.string.gsi_title), style = MaterialTheme.typography.titleMedium)
        }
        Text(stringResource(verdict), style = MaterialTheme.typography.bodyLarge)
        KeyValue(stringResource(R.string.gsi_treble), gsi.treble.yesNo())
        KeyValue(stringResource(R.string.gsi_ab), gsi.abSlots.yesNo())
        KeyValue(stringResource(R.string.gsi_dynamic), gsi.dynamicPartitions.yesNo())
        KeyValue(stringResource(R.string.gsi_arm64), gsi.arm64.yesNo())
        // A null VNDK version or verified-boot state shows the shared "unknown" text, the same
        // fallback yesNo uses for a null flag.
        KeyValue(
            stringResource(R.string.gsi_vndk),
            gsi.vndkVersion ?: stringResource(R.string.value_unknown),
        )
        KeyValue(stringResource(R.string.gsi_bootloader_locked), gsi.bootloaderLocked.yesNo())
        KeyValue(
            stringResource(R.string.gsi_avb),
            gsi.verifiedBootState ?: stringResource(R.string.value_unknown),
        )
    }
}

/** One report section: its title above its key/value rows. */
@Composable
private fun SectionItem(section: ReportSection) {
    Panel(Modifier.fillMaxWidth()) {
        Text(section.title, style = MaterialTheme.typography.titleMedium)
        // Each row is destructured into a key and a value, and both are drawn in the same
        // two-column layout as the GSI card.
        section.rows.forEach { (key, value) -> KeyValue(key, value) }
    }
}

@Composable
private fun KeyValue(key: String, value: String) {
    // The weights split the width left after the 16dp gap into 40% for the key and 60% for the
    // value; long text wraps within its column.
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
        Text(
            key,
            modifier = Modifier.weight(0.40f),
            style = MaterialTheme.typography.bodyMedium,
            color = Stage.TextMuted,
            fontFamily = FontFamily.Monospace,
        )
        Text(
            value,
            modifier = Modifier.weight(0.60f),
            style = MaterialTheme.typography.bodyMedium,
            fontFamily = FontFamily.Monospace,
        )
    }
}

/**
 * This is composable because stringResource only works during composition; null maps to "unknown"
 * rather than to "no".
 */
@Composable
private fun Boolean?.yesNo(): String = stringResource(
    when (this) {
        true -> R.string.value_yes
        false -> R.string.value_no
        null -> R.string.value_unknown
    },
)

private fun copy(context: Context, text: String) {
    val clipboard = context.getSystemService(ClipboardManager::class.java)
    // The label is the clip's description, not part of the pasted text.
    clipboard.setPrimaryClip(ClipData.newPlainText("JalraVel", text))
    // Toast only below Android 13.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        // From Android 13 the system shows its own confirmation when the clipboard changes, so a
        // toast there would repeat it.
        Toast.makeText(context, R.string.diag_copied, Toast.LENGTH_SHORT).show()
    }
}

private fun share(context: Context, text: String) {
    // A plain-text send intent; the screen title goes in as the subject for apps such as email
    // clients that use one.
    val shareIntent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.diag_title))
        .putExtra(Intent.EXTRA_TEXT, text)
    // The chooser's title is null, so the system uses its default heading, and the user picks a
    // target on every share.
    context.startActivity(Intent.createChooser(shareIntent, null))
}
