/*
 * Robolectric tests of the owner's requests tab, each against its own stub server. They cover the
 * list with its second page, a request's details and directions, and handing over and then
 * receiving a car's keys. The companion helpers chain together: keys opens a request through
 * openRequest and starts KeyHandOverActivity from the details screen. It fills that screen with
 * fill, which uses pick for the list dialogs and TestSteps.pickImage for photos. Finally it sends
 * the form, hands the result back to the details and checks the booking record the server kept.
 */
package com.telvodex

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.telvodex.activities.HomeActivity
import com.telvodex.activities.KeyHandOverActivity
import com.telvodex.activities.RequestsDetails
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.Booking
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RequestsKeysTest {
    private val server = AppHost.start()

    @After fun stop() = server.shutdown()

    companion object {
        /** Home tab 4, then the row of booking [b], as the requests list opens it. */
        fun openRequest(b: Booking, homeRun: ActivityController<HomeActivity> = TestSteps.home()): RequestsDetails {
            val home = homeRun.get()
            home.findViewById<View>(R.id.llRequests).performClick()
            var recycler: RecyclerView? = null
            // The list view appears only after the tab loads, so it is looked up again inside the
            // awaited condition, which needs more than one row.
            assertTrue(AppHost.await { recycler = home.findViewById(R.id.recycler); (recycler?.childCount ?: 0) > 1 })
            // first throws if no bound row shows the booking's code, which fails the test.
            val row = (0 until recycler!!.childCount).map { recycler!!.getChildAt(it) }
                    .first { it.findViewById<TextView>(R.id.tvBookingCode).text == "#" + b.code }
            row.performClick()
            val details = Robolectric.buildActivity(RequestsDetails::class.java, shadowOf(home).nextStartedActivity).setup().get()
            // Details load after the screen starts, so the customer name is awaited before
            // returning.
            assertTrue(AppHost.await { details.findViewById<TextView>(R.id.tvCarOwnerName).text == b.customer.name })
            return details
        }

        // Clicks the row at position item in the latest list dialog; fill uses it for the tank
        // level, and keys uses it for the geographical scope.
        fun pick(item: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, 0)

        /** Fills every field of the key screen; photos come from the gallery through the cropper. */
        fun fill(key: KeyHandOverActivity) {
            // Two days after today; keys computes the same day again from the clock to compare
            // with what is shown and sent.
            val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
            key.findViewById<View>(R.id.rlDate).performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
                updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
                val zone = TimeZone.getDefault()
                // The default zone is Tokyo only while the date is confirmed and the await runs,
                // and finally restores it. keys later checks the shown date against the date in
                // the default zone, so the picked day must not shift with the zone.
                TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
                try { getButton(DialogInterface.BUTTON_POSITIVE).performClick(); AppHost.await { true } } finally { TimeZone.setDefault(zone) }
            }
            key.findViewById<View>(R.id.rlTime).performClick()
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
                updateTime(9, 5)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            key.findViewById<EditText>(R.id.etMileage).setText("42150")
            key.findViewById<View>(R.id.rlTankLabel).performClick()
            // Position 2 is sent as tank_level 3, as keys asserts.
            pick(2)
            key.findViewById<EditText>(R.id.etDamageCharge).setText("20")
            // The charges 20 and 5 add up to the extraCharges of 25 that are checked after the
            // keys are received.
            key.findViewById<EditText>(R.id.etFuelCharges).setText("5")
            // Choosing no is sent as is_driver_authorized 0.
            key.findViewById<View>(R.id.llNo).performClick()
            // llImage1 is filled twice, yet keys expects four images, so picking for a slot again
            // replaces its photo.
            for (slot in listOf(R.id.llImage1, R.id.llImage1, R.id.llImage2, R.id.llImage3, R.id.llImage4)) {
                key.findViewById<View>(slot).performClick()
                TestSteps.pickImage(key)
            }
        }

        /** Starts the key screen from the details' [button], fills and sends it, hands its result back, checks what the server got. */
        fun keys(b: Booking, button: Int, send: Int, done: () -> Boolean) {
            val details = openRequest(b)
            assertEquals(View.VISIBLE, details.findViewById<View>(button).visibility)
            details.findViewById<View>(button).performClick()
            // The details screen starts the key screen for a result, which is handed back below
            // with the key screen's result code and intent.
            val start = shadowOf(details).nextStartedActivityForResult
            val key = Robolectric.buildActivity(KeyHandOverActivity::class.java, start.intent).setup().get()
            // Only the handover screen asks for a geographical scope; row 1 is sent as 2.
            if (send == R.id.btnHandover) {
                key.findViewById<View>(R.id.rlGeographical).performClick()
                pick(1)
            }
            fill(key)
            key.findViewById<View>(send).performClick()
            // done checks the booking's keys status on the server, and finishing shows the key
            // screen has set its result.
            assertTrue(AppHost.await { done() && key.isFinishing })
            shadowOf(details).receiveResult(start.intent, shadowOf(key).resultCode, shadowOf(key).resultIntent)
            // Handing the result back must hide the button that started the key screen.
            assertEquals(View.GONE, details.findViewById<View>(button).visibility)
            val shown = key.findViewById<TextView>(R.id.tvDate).text.toString()
            assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }.time), shown)
            assertEquals("09:05", key.findViewById<TextView>(R.id.tvTime).text.toString())
            val sent = (if (button == R.id.btnKeyHandover) b.keyHandover else b.keyReceived)!!
            val utc = TimeZone.getTimeZone("UTC")
            assertEquals(shown, sent.fields["date"])
            // The time 09:05 is read in the default zone and sent in UTC; under UTC+3, for
            // example, the server gets 06:05.
            assertEquals(SimpleDateFormat("HH:mm").apply { timeZone = utc }.format(SimpleDateFormat("HH:mm").parse("09:05")), sent.fields["time"])
            assertEquals("42150", sent.fields["mileage"])
            assertEquals("3", sent.fields["tank_level"])
            assertEquals(4, sent.images.size)
        }
    }

    @Test
    fun requestsListDetailsAndDirections() {
        TestSteps.signIn()
        // The first booking with status 2 and pickupType 2; its details show the drop-location
        // label.
        val b = server.bookings.first { it.status == 2 && it.car.pickupType == 2 }
        // older accepted bookings, so the list has a second page below the seeded ones
        repeat(9) { server.bookAsCustomer(1 + it % 3, 1 + it % 2, at = Date(System.currentTimeMillis() - (30L + it) * 86400_000)) }
        val homeRun = TestSteps.home()
        val details = openRequest(b, homeRun)
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        assertEquals(b.customer.name, text(R.id.tvTitle))
        assertEquals("#" + b.code, text(R.id.tvBookingCode))
        assertEquals("+${b.customer.dialCode} ${b.customer.mobile}", text(R.id.tvContact))
        assertEquals(details.getString(R.string.dropLocation), text(R.id.tvPickType))
        assertEquals(b.customer.address, text(R.id.tvPickLocation))
        // The screen shows amounts with no decimals, so %.0f rounds the booking's values to match.
        assertEquals("JOD " + String.format("%.0f", b.subtotal), text(R.id.tvBookingPerDayAmount))
        assertEquals("JOD " + String.format("%.0f", b.taxAmount), text(R.id.tvTaxAmount))
        assertEquals("JOD " + String.format("%.0f", b.totalAmount), text(R.id.tvTotalAmount))

        val locations = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A GPS fix is simulated so that the directions start from 31.95, 35.91, which the map
        // intent's saddr must carry.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.95; longitude = 35.91 })
        details.findViewById<View>(R.id.ivTrack).performClick()
        details.findViewById<View>(R.id.ivTrack).performClick()
        val map = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        assertEquals("http://maps.google.com/maps?saddr=31.95,35.91&daddr=${b.customer.latitude},${b.customer.longitude}", map.data.toString())

        // load-more reaches page 2; back on the list after leaving it: page 1 again, each request once
        val list = homeRun.get().findViewById<RecyclerView>(R.id.recycler)
        list.scrollToPosition(9)
        // Scrolling to row 9 must load the next page and bring the count to 12.
        assertTrue(AppHost.await { list.adapter!!.itemCount == 12 })
        homeRun.pause().resume()
        // Pausing and resuming reloads only the first page of 10.
        assertTrue(AppHost.await { list.adapter!!.itemCount == 10 })
        assertEquals(10, (0 until 10).map { BookingsTest.code(list, it) }.distinct().size)
    }

    @Test
    fun keyHandoverThenKeyReceived() {
        TestSteps.signIn()
        val b = server.bookings.first { it.status == 2 && it.car.pickupType == 1 }
        // Handover is done when the owner keys status reaches 2, and it moves the booking to
        // status 3.
        keys(b, R.id.btnKeyHandover, R.id.btnHandover) { b.ownerKeysStatus == 2 }
        assertEquals(3, b.status)
        assertEquals("2", b.keyHandover!!.fields["geographical_scope"])
        assertEquals("0", b.keyHandover!!.fields["is_driver_authorized"])

        keys(b, R.id.btnKeyReceived, R.id.btnReceived) { b.ownerKeysStatus == 3 }
        assertEquals(4, b.status)
        assertEquals(25.0, b.extraCharges, 0.0)
    }
}
