package dev.jalravel.launcher.ui.theme

import androidx.compose.ui.graphics.Color
import dev.jalravel.launcher.stage.Level

/**
 * Stage's palette: dark surfaces, text tones, outlines, one accent and three
 * meaning colours. Mint is "ok", amber is "warning", danger is "problem".
 */
object Stage {
    // Surfaces.
    val Canvas = Color(0xFF0B0C0E)
    val Surface = Color(0xFF111316)
    val SurfaceRaised = Color(0xFF17191D)
    val SurfaceBright = Color(0xFF202328)

    // Text.
    val Text = Color(0xFFF1F0ED)
    val TextMuted = Color(0xFFA6A7AA)
    val TextFaint = Color(0xFF8A8D93)

    val Outline = Color(0xFF292C31)
    val OutlineStrong = Color(0xFF3A3E45)

    // The one accent, used as the Material primary colour.
    val Accent = Color(0xFF93A8BA)
    val AccentContainer = Color(0xFF202A32)

    // Meaning colours.
    val Mint = Color(0xFF8EAA98)
    val Amber = Color(0xFFC0A06B)
    val Danger = Color(0xFFC17C82)

    /**
     * Used as an expression with no else branch, so the when must cover every Level. A new level
     * will not compile until it is given a colour here.
     */
    fun of(level: Level): Color = when (level) {
        Level.Ok -> Mint
        Level.Warning -> Amber
        Level.Problem -> Danger
    }
}
