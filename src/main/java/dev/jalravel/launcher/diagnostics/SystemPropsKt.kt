@file:JvmName("SystemPropsKt")

package dev.jalravel.launcher.diagnostics

/** Android system properties the pilot diagnostics read. */
val PILOT_PROPS = listOf(
    "ro.product.cpu.abilist",
    "ro.treble.enabled",
    "ro.boot.slot_suffix",
    "ro.build.ab_update",
    "ro.boot.dynamic_partitions",
    "ro.board.platform",
    "ro.vndk.version",
    "ro.vendor.build.version.release",
    "ro.vendor.build.version.sdk",
    "ro.vendor.build.fingerprint",
    "ro.product.first_api_level",
    "ro.boot.verifiedbootstate",
    "ro.boot.flash.locked",
    "ro.oem_unlock_supported",
)
