/*
 * Covers the total-bookings list: its first page, load-more, return to the first page on resume, a
 * refresh that picks up a new booking, and the details screen with its call action. The companion
 * helpers are also used by other test classes. totalBookingsRun builds the screen and waits for
 * rows. code reads any row's booking code by binding it into a new holder, so rows need not be
 * laid out.
 */
package com.telvodex

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.telvodex.activities.TotalBookingActivity
import com.telvodex.activities.TotalBookingDetailsActivity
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class BookingsTest {
    companion object {
        /** Total bookings as the dashboard opens it, with its first page shown. */
        fun totalBookings(): TotalBookingActivity = totalBookingsRun().get()

        /** The same, through its controller, so a test can leave the screen and come back. */
        fun totalBookingsRun(): ActivityController<TotalBookingActivity> {
            val run = Robolectric.buildActivity(TotalBookingActivity::class.java,
                    Intent(RuntimeEnvironment.getApplication(), TotalBookingActivity::class.java)).setup()
            val recycler = run.get().findViewById<RecyclerView>(R.id.recycler)
            // Waits for the first rows, so callers can count or scroll straight away.
            assertTrue(AppHost.await { recycler.childCount > 0 })
            return run
        }

        fun code(recycler: RecyclerView, position: Int): String {
            // A view-type-0 holder is made and bound by hand, which lets all 12 positions be read
            // even though only some are on screen.
            val holder = recycler.adapter!!.createViewHolder(recycler, 0)
            recycler.adapter!!.bindViewHolder(holder, position)
            return holder.itemView.findViewById<TextView>(R.id.tvBookingCode).text.toString()
        }
    }

    private val server = AppHost.start()

    @After fun stop() = server.shutdown()

    @Test
    fun pagedListRefreshDetailsAndCall() {
        TestSteps.signIn()
        val run = totalBookingsRun()
        val list = run.get()
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        // The first page holds 10 rows.
        assertEquals(10, recycler.adapter!!.itemCount)
        recycler.scrollBy(0, 10000)
        assertTrue(AppHost.await { recycler.adapter!!.itemCount == 12 })
        // Newest first: sorted by createdAt and then id, both ascending, and then reversed, so
        // when createdAt ties the higher id comes first.
        val codes = server.bookings.sortedWith(compareBy({ it.createdAt }, { it.id })).asReversed().map { it.code }
        assertEquals(codes, (0 until 12).map { code(recycler, it) })
        // left and shown again after load-more: page 1 again, each booking once
        run.pause().resume()
        assertTrue(AppHost.await { recycler.adapter!!.itemCount == 10 })
        assertEquals(codes.take(10), (0 until 10).map { code(recycler, it) })

        // Noon UTC tomorrow, which is later than any booking the host already holds.
        val noon = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 12) }.time
        val added = server.bookAsCustomer(2, 1, 3, at = noon)
        (list as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        recycler.scrollBy(0, -300)
        // The new booking has the latest createdAt, so after the refresh it must be row 0.
        assertTrue(AppHost.await { recycler.adapter!!.itemCount > 0 && code(recycler, 0) == added.code })

        val b = added
        recycler.scrollToPosition(0)
        assertTrue(AppHost.await { recycler.findViewHolderForAdapterPosition(0) != null })
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = Robolectric.buildActivity(TotalBookingDetailsActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        assertTrue(AppHost.await { text(R.id.tvTitle) == b.car.name })
        assertEquals(b.customer.name, text(R.id.tvCarOwnerNames))
        // The request time is formatted in the default time zone with this pattern, so the
        // expected text uses the same default-zone formatter on the UTC noon instant.
        assertEquals(SimpleDateFormat("dd MMM hh:mm a").format(noon), text(R.id.tvRequestOn))
        assertEquals("+${b.customer.dialCode} ${b.customer.mobile}", text(R.id.tvContacts))
        assertEquals("${b.days} ${details.getString(R.string.day)}", text(R.id.tvHireFor))
        // The subtotal is shown with no decimals after "JOD ".
        assertEquals("JOD " + String.format("%.0f", b.subtotal), text(R.id.tvSubTotalAmount))
        // The total shown is the booking total plus the car's security amount.
        assertEquals("JOD " + String.format("%.0f", b.totalAmount + b.car.securityAmount.toDouble()), text(R.id.tvTotalAmount))
        details.findViewById<View>(R.id.llContacts).performClick()
        val dial = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial URI is "tel:", a plus, the dial code, a space and the mobile number.
        assertEquals("tel:+${b.customer.dialCode} ${b.customer.mobile}", dial.data.toString())
    }
}
