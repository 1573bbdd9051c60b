/*
 * Reads the device position once in onCreate and turns it into a display address. Nothing updates
 * it later, so Confirm returns that same reading.
 */
package com.telvodex.activities

import android.app.Activity
import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.view.View

import com.telvodex.R
import com.telvodex.utils.GPSTracker

import kotlinx.android.synthetic.main.activity_maps.*

import java.util.Locale

/**
 * Picks the pickup location: the device position (GPSTracker) and its Geocoder address, or
 * "lat, lng" when Geocoder has none. Confirm returns the "address", "latitude" and "longitude"
 * extras with RESULT_OK.
 */
class MapsActivity : LocalizeActivity(), View.OnClickListener {

    companion object {
        fun open(currActivity: Activity, requestCode: Int) {
            currActivity.startActivityForResult(Intent(currActivity, MapsActivity::class.java), requestCode)
        }
    }

    /**
     * These stay 0.0 when GPSTracker finds no position, which then shows as "0.0, 0.0" if Geocoder
     * has no address for it.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private var address = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        tvTitle.text = getString(R.string.pickLocation)

        val gpsTracker = GPSTracker(this)
        latitude = gpsTracker.latitude
        longitude = gpsTracker.longitude
        // A thrown exception, a null result and an empty list all fall through to the elvis
        // fallback. For example, 31.95 and 35.91 with no geocoder result give "31.95, 35.91".
        address = try {
            Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1)?.firstOrNull()?.getAddressLine(0)
        } catch (e: Exception) {
            null
        } ?: "$latitude, $longitude"
        tvAddress.text = address

        ivBack.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivBack -> onBackPressed()
            R.id.btnConfirm -> {
                // latitude and longitude go as Double extras and address as a String. Leaving by
                // Back sets no result, so the caller gets RESULT_CANCELED.
                setResult(Activity.RESULT_OK, Intent().putExtra("address", address)
                        .putExtra("latitude", latitude).putExtra("longitude", longitude))
                finish()
            }
        }
    }
}
