package dev.jalravel.launcher.status

/**
 * The kind of network link the device is on, if any.
 */
enum class NetworkLink {
    /**
     * The only value the network check warns on; the internet flag isn't consulted there.
     */
    None,
    WiFi,
    Ethernet,

    /** Reachable over something that is neither Wi-Fi nor Ethernet. */
    Other,
}
