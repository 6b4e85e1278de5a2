/*
 * Builds a dark Material 3 colour scheme from the Stage palette and supplies it through
 * MaterialTheme, so Material components draw with Stage's surfaces, text, accent and meaning
 * colours; on-colours absent from Stage are fixed tints.
 */
package dev.jalravel.launcher.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The Material palette is filled in from Stage so Material components match the
 * rest of the app.
 */
private val colors: ColorScheme = darkColorScheme(
    primary = Stage.Accent,
    onPrimary = Color(0xFF101820),
    primaryContainer = Stage.AccentContainer,
    onPrimaryContainer = Color(0xFFDCE5EB),

    secondary = Stage.Mint,
    onSecondary = Color(0xFF142019),

    background = Stage.Canvas,
    onBackground = Stage.Text,

    surface = Stage.Surface,
    onSurface = Stage.Text,
    surfaceVariant = Stage.SurfaceRaised,
    onSurfaceVariant = Stage.TextMuted,
    surfaceContainer = Stage.SurfaceRaised,
    surfaceContainerHigh = Stage.SurfaceBright,

    error = Stage.Danger,
    onError = Color(0xFF281416),

    outline = Stage.OutlineStrong,
    outlineVariant = Stage.Outline,
)

/**
 * Wrap composable content in this so that it reads the scheme below through
 * MaterialTheme.colorScheme.
 */
@Composable
fun JalraVelTheme(content: @Composable () -> Unit) {
    // Only the colour scheme is set; typography and shapes keep MaterialTheme's default
    // parameters.
    MaterialTheme(colorScheme = colors, content = content)
}
