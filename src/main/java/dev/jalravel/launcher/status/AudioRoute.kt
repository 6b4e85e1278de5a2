package dev.jalravel.launcher.status

/**
 * A category of audio sink, as plain values rather than `AudioDeviceInfo` type constants.
 */
enum class AudioRoute {
    WiredHeadphones,
    UsbAudio,
    Bluetooth,

    /** Line-out, an analog or digital line, or HDMI. */
    LineOrHdmi,
    BuiltInSpeaker,
    /**
     * Unrecognized device types land here; the audio-output check counts them as a problem.
     */
    Other,
}
