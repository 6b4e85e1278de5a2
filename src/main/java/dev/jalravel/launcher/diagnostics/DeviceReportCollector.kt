/*
 * Builds a DeviceReport in one pass. System properties are read once, and that map feeds both the
 * GSI signals and the properties section. Sections are then assembled in a fixed order: device,
 * properties, audio, camera. Each section's row builder runs inside section(), so an exception
 * from any framework call replaces only that section's rows with a single error row. The audio and
 * camera sections query system services, so each collect() reflects the device state at that
 * moment.
 */
package dev.jalravel.launcher.diagnostics

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import dev.jalravel.launcher.R
import dev.jalravel.launcher.status.AudioRoutes
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** Reads Android, system property, audio and camera framework signals for the diagnostics report.
 * A failure while reading one section is rendered as an error row in that section instead of
 * failing the whole report. */
class DeviceReportCollector(private val context: Context)
{
	/**
	 * Resolved once at construction and reused as the placeholder wherever a property or audio
	 * value is null or empty.
	 */
	private val missing: String = context.getString(R.string.diag_not_visible)

	fun collect(): DeviceReport {
		// A single snapshot keeps GsiSignals and the properties rows consistent with each other.
		val props = SystemProps.read()
		return DeviceReport(
			gsi = GsiSignals.from(props),
			sections = listOf(
				section(R.string.diag_section_device, ::device),
				section(R.string.diag_section_props) { properties(props) },
				section(R.string.diag_section_audio, ::audio),
				section(R.string.diag_section_camera, ::camera),
			),
		)
	}

	/** Creates one section and isolates collection failures to that section. */
	private fun section(title: Int, rows: () -> List<Pair<String, String>>) = ReportSection(
		title = context.getString(title),
		rows = runCatching(rows).getOrElse { error ->
			listOf("error" to (error.message ?: error.javaClass.simpleName))
		},
	)

	private fun device(): List<Pair<String, String>> {
		val out = mutableListOf<Pair<String, String>>()
		out += "Build.MANUFACTURER" to Build.MANUFACTURER
		out += "Build.MODEL" to Build.MODEL
		out += "Build.DEVICE" to Build.DEVICE
		out += "Build.HARDWARE" to Build.HARDWARE
		// The SOC fields exist only from API 31, so older devices omit these two rows entirely
		// instead of showing a placeholder.
		if (Build.VERSION.SDK_INT >= 31) {
			out += @Suppress("NewApi") "Build.SOC_MANUFACTURER" to Build.SOC_MANUFACTURER
			out += @Suppress("NewApi") "Build.SOC_MODEL" to Build.SOC_MODEL
		}
		out += "Build.SUPPORTED_ABIS" to Build.SUPPORTED_ABIS.joinToString()
		out += "Android" to "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
		out += "Build.VERSION.SECURITY_PATCH" to Build.VERSION.SECURITY_PATCH
		out += "Build.FINGERPRINT" to Build.FINGERPRINT
		// Local time with its zone offset, so the report changes on every collect() even when
		// nothing else does.
		out += "generated" to ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
		return out
	}

	/**
	 * Rows follow PILOT_PROPS order. A name absent from the snapshot and one mapped to an empty
	 * string both render as the placeholder, so the two cases look the same in the report.
	 */
	private fun properties(props: Map<String, String>): List<Pair<String, String>> = PILOT_PROPS.map { name ->
		name to props[name].orEmpty().ifEmpty { missing }
	}

	/** Summarizes audio feature flags, output properties and the attached output devices. */
	private fun audio(): List<Pair<String, String>> {
		val audio = context.getSystemService(AudioManager::class.java)
		val pm = context.packageManager
		val out = mutableListOf<Pair<String, String>>(
			"feature.audio.output" to pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT).toString(),
			"feature.audio.low_latency" to pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY).toString(),
			"feature.audio.pro" to pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO).toString(),
			"feature.usb.host" to pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST).toString(),
			"feature.midi" to pm.hasSystemFeature(PackageManager.FEATURE_MIDI).toString(),
			"output.sample_rate" to (audio.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE) ?: missing),
			"output.frames_per_buffer" to (audio.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER) ?: missing),
		)
		// Keys are positional, so output.0, output.1 and so on follow the order getDevices returns
		// and are not stable device identifiers.
		audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS).forEachIndexed { index, device ->
			out += "output.$index" to describe(device)
		}
		return out
	}

	private fun describe(device: AudioDeviceInfo): String {
		// If reading the array throws, or the array is empty, the field shows "?". A device
		// reporting counts 1 and 2 shows "1/2".
		val channels = runCatching { device.channelCounts.joinToString("/") }.getOrNull().orEmpty().ifEmpty { "?" }
		val rates = runCatching { device.sampleRates.joinToString("/") }.getOrNull().orEmpty().ifEmpty { "?" }
		val route = AudioRoutes.classify(device.type)
		return "$route type=${device.type} \"${device.productName}\" " +
			"channels=$channels rates=$rates"
	}

	private fun camera(): List<Pair<String, String>> {
		val pm = context.packageManager
		val out = mutableListOf<Pair<String, String>>(
			@Suppress("NewApi") "feature.camera.any" to pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY).toString(),
		)
		val manager = context.getSystemService(CameraManager::class.java)
		// An exception from getCameraCharacteristics is not caught here. It escapes to section(),
		// which replaces the whole camera section with one error row, so the feature row is
		// dropped too.
		for (id in manager.cameraIdList) {
			// A null LENS_FACING or any other value falls through to "?".
			val facing = when (manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)) {
				CameraCharacteristics.LENS_FACING_BACK -> "back"
				CameraCharacteristics.LENS_FACING_FRONT -> "front"
				CameraCharacteristics.LENS_FACING_EXTERNAL -> "external"
				else -> "?"
			}
			out += "camera.$id" to facing
		}
		return out
	}
}
