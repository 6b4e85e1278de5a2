/*
 * Turns audio-route, network, volume, battery and do-not-disturb state into a stream of immutable
 * StageStatus snapshots. Audio-device and network callbacks, plus a periodic tick, all call push,
 * which rebuilds the whole snapshot from scratch rather than patching fields. Each collector gets
 * its own network map and callback registrations, which are released when collection stops. The
 * only state that persists between snapshots is that map of tracked networks; everything else is
 * read live in snapshot.
 */
package dev.jalravel.launcher.status

import android.app.NotificationManager
import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Device telemetry for the stage bar, driven by [AudioDeviceCallback] and
 * [ConnectivityManager.NetworkCallback] plus cheap reads of audio, battery and interruption state.
 */
class StatusMonitor(context: Context) {

    private val audio = context.getSystemService(AudioManager::class.java)
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)
    private val notifications = context.getSystemService(NotificationManager::class.java)
    private val battery = context.getSystemService(BatteryManager::class.java)

    /**
     * Emits a fresh [StageStatus] as the relevant system state changes. Each subscription registers
     * its own callbacks and unregisters them when the flow is closed; a one-second backstop tick
     * picks up state that no callback reports. `conflate().distinctUntilChanged()` drops repeated
     * snapshots.
     */
    fun status(): Flow<StageStatus> = callbackFlow {
        // Per-subscription map of tracked networks, keyed by network. It is concurrent because
        // connectivity callbacks write to it while push can read it from the ticker coroutine or
        // from the audio callback on the main thread.
        val networks = ConcurrentHashMap<Network, NetworkCapabilities>()

        // Either audio event triggers a full re-read, since snapshot queries the current output
        // devices itself instead of using the arrays passed in.
        val deviceCallback = object : AudioDeviceCallback() {
            override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) = push(networks)
            override fun onAudioDevicesRemoved(removedDevices: Array<AudioDeviceInfo>) = push(networks)
        }
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                networks[network] = capabilities
                push(networks)
            }

            override fun onLost(network: Network) {
                // A lost network leaves the map, so if the last one goes, link becomes None and
                // internet becomes false.
                networks.remove(network)
                push(networks)
            }
        }

        // Audio-device events are delivered on the main looper.
        audio.registerAudioDeviceCallback(deviceCallback, Handler(Looper.getMainLooper()))
        connectivity.registerNetworkCallback(
            // Drop the default INTERNET requirement so every network is tracked, not only internet-capable ones.
            NetworkRequest.Builder().removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            networkCallback,
        )

        // Backstop: a one-second tick; distinctUntilChanged drops the snapshots that did not change.
        launch {
            // The loop ends only when the producer scope is cancelled, which happens when the flow
            // is closed.
            while (true) {
                push(networks)
                delay(POLL_MILLIS)
            }
        }

        awaitClose {
            audio.unregisterAudioDeviceCallback(deviceCallback)
            connectivity.unregisterNetworkCallback(networkCallback)
        }
    }.conflate().distinctUntilChanged()

    /**
     * trySend does not suspend. After the upstream conflate, only the latest unread snapshot is
     * kept, so a slow collector sees fresh state rather than a backlog.
     */
    private fun ProducerScope<StageStatus>.push(networks: ConcurrentHashMap<Network, NetworkCapabilities>) {
        trySend(snapshot(networks.values))
    }

    private fun snapshot(networks: Collection<NetworkCapabilities>): StageStatus {
        // Clamped to at least 1 so the percentage division cannot divide by zero. For example,
        // volume 7 with a maximum of 15 gives 700 / 15 = 46, because the integer division
        // truncates.
        val maxMusic = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
        // Any value outside 0..100, including an error sentinel, becomes a null batteryPercent.
        val batteryPct = battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        val interruption = notifications.currentInterruptionFilter
        return StageStatus(
            outputs = audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS).map { AudioRoutes.classify(it.type) }.toSet(),
            musicActive = audio.isMusicActive,
            volumePercent = audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxMusic,
            link = when {
                // The checks are ordered by priority: Ethernet beats Wi-Fi, and Wi-Fi beats any
                // other transport. For example, if both Wi-Fi and Ethernet are up, the link is
                // reported as Ethernet.
                networks.any { it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) } -> NetworkLink.Ethernet
                networks.any { it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) } -> NetworkLink.WiFi
                networks.isNotEmpty() -> NetworkLink.Other
                else -> NetworkLink.None
            },
            internet = networks.any { it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) },
            batteryPercent = batteryPct.takeIf { it in 0..100 },
            charging = battery.isCharging,
            doNotDisturb = interruption != NotificationManager.INTERRUPTION_FILTER_ALL &&
                interruption != NotificationManager.INTERRUPTION_FILTER_UNKNOWN,
        )
    }

    private companion object {
        /**
         * The interval of the backstop tick, which catches changes such as volume, battery or
         * interruption filter that no registered callback reports.
         */
        const val POLL_MILLIS = 1_000L
    }
}
