package dev.jalravel.launcher.apps

import androidx.compose.ui.graphics.ImageBitmap

/** A drawer/dock entry: the app plus its rasterised icon, when one resolved. */
data class AppEntry(val app: LaunchableApp, val icon: ImageBitmap?)
