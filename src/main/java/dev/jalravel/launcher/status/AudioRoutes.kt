package dev.jalravel.launcher.status

import android.media.AudioDeviceInfo

/**
 * Pure policy over audio routes.
 *
 * [primary] picks which route to name when several are live at once, following the priority
 * below.
 */
object AudioRoutes {
    /**
     * Ordered best first, e.g. USB plus Bluetooth names USB. Other is absent, so primary() returns
     * Other only when no listed route is live.
     */
    private val PRIORITY = listOf(
        AudioRoute.UsbAudio,
        AudioRoute.WiredHeadphones,
        AudioRoute.LineOrHdmi,
        AudioRoute.Bluetooth,
        AudioRoute.BuiltInSpeaker,
    )

    /**
     * Categorize an `AudioDeviceInfo` type constant. Anything not listed maps to
     * [AudioRoute.Other].
     */
    fun classify(type: Int): AudioRoute = when (type) {
        // The earpiece counts as the built-in speaker, so on its own it fails the audio-output
        // check.
        AudioDeviceInfo.TYPE_BUILTIN_EARPIECE,
        AudioDeviceInfo.TYPE_BUILTIN_SPEAKER,
        -> AudioRoute.BuiltInSpeaker

        AudioDeviceInfo.TYPE_WIRED_HEADSET,
        AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
        -> AudioRoute.WiredHeadphones

        AudioDeviceInfo.TYPE_LINE_ANALOG,
        AudioDeviceInfo.TYPE_LINE_DIGITAL,
        AudioDeviceInfo.TYPE_HDMI,
        AudioDeviceInfo.TYPE_HDMI_ARC,
        AudioDeviceInfo.TYPE_AUX_LINE,
        -> AudioRoute.LineOrHdmi

        // Hearing aids and BLE devices group with Bluetooth, so they earn a warning rather than a
        // pass.
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
        AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
        AudioDeviceInfo.TYPE_HEARING_AID,
        AudioDeviceInfo.TYPE_BLE_HEADSET,
        AudioDeviceInfo.TYPE_BLE_SPEAKER,
        -> AudioRoute.Bluetooth

        AudioDeviceInfo.TYPE_USB_DEVICE,
        AudioDeviceInfo.TYPE_USB_ACCESSORY,
        AudioDeviceInfo.TYPE_USB_HEADSET,
        -> AudioRoute.UsbAudio

        else -> AudioRoute.Other
    }

    /**
     * The highest-priority route among [routes], or [AudioRoute.Other] when none of the
     * prioritized routes is present.
     */
    fun primary(routes: Set<AudioRoute>): AudioRoute =
        PRIORITY.firstOrNull { it in routes } ?: AudioRoute.Other
}
