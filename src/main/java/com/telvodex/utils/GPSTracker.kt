package com.telvodex.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager

/**
 * The device's last known position from LocationManager (GPS first, then network, then passive).
 * Both values stay 0.0 when no position is known or the permission is missing.
 */
class GPSTracker(context: Context) {
    var latitude = 0.0
    var longitude = 0.0

    init {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)) {
            val location = lastKnown(manager, provider) ?: continue
            latitude = location.latitude
            longitude = location.longitude
            break
        }
    }

    @SuppressLint("MissingPermission")
    private fun lastKnown(manager: LocationManager, provider: String) =
            try { manager.getLastKnownLocation(provider) } catch (e: Exception) { null }
}
