/*
 * Shared Compose building blocks for the launcher's screens: a status light, a status chip, a
 * screen header, a content panel and an app tile. Each is stateless. Callers pass in the data,
 * modifiers and click callbacks, and every colour comes from the Stage palette. StatusChip is
 * built from Dot. Panel and AppTile clip to a rounded shape before drawing their background and
 * border, so the fill and the outline follow the same corners.
 */
package dev.jalravel.launcher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import dev.jalravel.launcher.apps.AppEntry
import dev.jalravel.launcher.ui.theme.Stage

/** Small circular status light. */
@Composable
fun Dot(color: Color, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so its settings apply before the fixed 10dp size.
    // Clipping before the background is what makes the fill circular rather than square.
    Box(modifier.size(10.dp).clip(CircleShape).background(color))
}

/** Pill-shaped status indicator: a coloured dot and a label. */
@Composable
fun StatusChip(label: String, color: Color) {
    // RoundedCornerShape(50) is a percentage, so the corner radius is half the chip's height and
    // the ends stay round for any label length. Padding is applied after the background, so the
    // 14dp and 8dp insets sit inside the coloured area.
    Row(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(Stage.SurfaceRaised)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Dot(color)
        Spacer(Modifier.width(8.dp))
        Text(label, color = Stage.Text, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Screen header: back control + title. */
@Composable
fun ScreenHeader(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The header only reports the tap through onBack and does no navigation itself.
        OutlinedButton(onClick = onBack) { Text("Back") }
        Spacer(Modifier.width(16.dp))
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
    }
}

/** A bordered, rounded content card. */
@Composable
fun Panel(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The same 16dp shape is used for the clip and the border, so the 1dp outline traces the
    // clipped edge. Padding comes last, so the content sits 20dp inside the border, and the
    // children are spaced 12dp apart.
    Column(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Stage.Surface)
            .border(1.dp, Stage.Outline, RoundedCornerShape(16.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) { content() }
}

/**
 * An app tile: the app's icon (or a placeholder block) above its label.
 * [highlight] tints and rings the tile in the accent colour. [large] uses a
 * bigger icon, minimum height and padding. [corner] overlays content in the
 * tile's top-end corner.
 */
@Composable
fun AppTile(
    entry: AppEntry,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    highlight: Boolean = false,
    large: Boolean = false,
    corner: (@Composable () -> Unit)? = null,
) {
    // The placeholder below uses the same size as the icon, so tiles with and without an icon line
    // up: 80dp when large, otherwise 56dp.
    val iconSize = if (large) 80.dp else 56.dp
    // Only a minimum height is set, so a two-line label can make the tile taller. clickable comes
    // after clip, so the touch area is bounded by the rounded shape.
    Box(
        modifier
            .heightIn(min = if (large) 176.dp else 132.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(if (highlight) Stage.AccentContainer else Stage.SurfaceRaised)
            .border(1.dp, if (highlight) Stage.Accent else Stage.Outline, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick),
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(if (large) 24.dp else 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // When entry.icon is null, a blank block with 14dp corners and the icon's size takes
            // its place, which keeps the label at the same position.
            entry.icon?.let { icon ->
                Image(icon, contentDescription = null, modifier = Modifier.size(iconSize))
            } ?: Box(Modifier.size(iconSize).clip(RoundedCornerShape(14.dp)).background(Stage.SurfaceBright))

            // Long labels wrap to at most two lines and end with an ellipsis.
            Text(
                text = entry.app.label,
                style = if (large) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleSmall,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Optional overlay in the tile's top-end corner, outside the centred column.
        corner?.let { Box(Modifier.align(Alignment.TopEnd)) { it() } }
    }
}
