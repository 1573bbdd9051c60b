package com.telvodex

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.telvodex.TestSteps.home
import com.telvodex.TestSteps.signIn
import com.telvodex.activities.KeyHandOverActivity
import com.telvodex.content.DummyContent
import com.telvodex.utils.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import com.telvodex.utils.AppUtils
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BookingRulesTest {
    private val server = AppHost.start()

    @After fun stop() = server.shutdown()

    @Test
    fun graphMonthsMapThroughDummyContent() {
        // For each month, "MM-2026" is converted from the server graph format to the target
        // format, and exactly one DummyContent entry must have that English name and the two-digit
        // month as its name; single() throws on no match or on two matches.
        for (m in 1..12) {
            val name = AppUtils.convertDateFormat(String.format("%02d-2026", m), AppUtils.serverGraphMonthFormat, AppUtils.targetGraphMonthFormat)
            assertEquals(String.format("%02d", m), DummyContent.month().single { it.enName == name }.name)
        }
        signIn()
        // The locale is switched to Arabic before home is built, yet the chart's x labels are
        // still expected as two-digit month numbers.
        AppSession.locale = "ar"
        val home = home().get()
        assertTrue(AppHost.await { home.findViewById<BarChart>(R.id.barChart)?.data != null })
        // Six months ending with the current one, oldest first; a run in August expects "03"
        // through "08".
        val months = (5 downTo 0).map { SimpleDateFormat("MM").format(Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -it) }.time) }
        assertEquals(months, home.findViewById<BarChart>(R.id.barChart).data.xVals)
    }

    @Test
    fun statusLabelsAndColours() {
        signIn()
        // Status codes 1 to 6 map to a label and a colour; pending and ongoing share a colour, as
        // do accepted and completed, and rejected and cancelled.
        val labels = mapOf(1 to (R.string.pending to R.color.colorPendingAndOngoing), 2 to (R.string.accepted to R.color.colorAcceptedAndCompleted),
                3 to (R.string.ongoing to R.color.colorPendingAndOngoing), 4 to (R.string.completed to R.color.colorAcceptedAndCompleted),
                5 to (R.string.rejected to R.color.colorRejectAndCancel), 6 to (R.string.cancelled to R.color.colorRejectAndCancel))
        // Binds each adapter position into a new view-type-0 holder, finds the host booking whose
        // code plus prefix matches the row's code text, checks its label and colour, and returns
        // the set of statuses seen; first() throws if no booking matches.
        fun check(recycler: RecyclerView, prefix: String): Set<Int> = (0 until recycler.adapter!!.itemCount).map { i ->
            val holder = recycler.adapter!!.createViewHolder(recycler, 0)
            recycler.adapter!!.bindViewHolder(holder, i)
            fun text(id: Int) = holder.itemView.findViewById<TextView>(id)
            val status = server.bookings.first { prefix + it.code == text(R.id.tvBookingCode).text }.status
            assertEquals(recycler.context.getString(labels[status]!!.first), text(R.id.tvStatus).text)
            assertEquals(ContextCompat.getColor(recycler.context, labels[status]!!.second), text(R.id.tvStatus).currentTextColor)
            status
        }.toSet()

        val list = BookingsTest.totalBookings()
        val all = list.findViewById<RecyclerView>(R.id.recycler)
        // Scrolling to the end asks for the next page, which brings the list to 12 rows.
        all.scrollBy(0, 10000)
        assertTrue(AppHost.await { all.adapter!!.itemCount == 12 })
        // All six statuses appear among the 12 rows, and codes carry no prefix here.
        assertEquals((1..6).toSet(), check(all, ""))

        val home = home().get()
        // The requests list on home prefixes codes with "#" and holds only accepted (2) and
        // ongoing (3) bookings.
        home.findViewById<View>(R.id.llRequests).performClick()
        assertTrue(AppHost.await { (home.findViewById<RecyclerView>(R.id.recycler)?.adapter?.itemCount ?: 0) > 0 })
        assertEquals(setOf(2, 3), check(home.findViewById(R.id.recycler), "#"))
    }

    @Test
    fun loadMoreOnlyWhileFewerRowsThanTotalAndNotLoading() {
        signIn()
        val list = BookingsTest.totalBookings()
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        val empty = list.findViewById<View>(R.id.ll_empty)
        // Each cycle scrolls up a little and then to the end, so every cycle reaches the bottom
        // again and can ask for more.
        repeat(3) { recycler.scrollBy(0, -300); recycler.scrollBy(0, 10000) }
        assertTrue(AppHost.await { recycler.adapter!!.itemCount == 12 })
        repeat(2) { recycler.scrollBy(0, -300); recycler.scrollBy(0, 10000) }
        // Over a 1500 ms wait, the empty view must stay hidden and the count must stay at 12 after
        // further scrolls to the end.
        assertFalse(AppHost.await(1500) { empty.visibility == View.VISIBLE || recycler.adapter!!.itemCount != 12 })
    }

    @Test
    fun keyFormsShowTheirErrors() {
        signIn()
        // The first accepted booking on the host, so both key forms are tried on the same booking.
        val b = server.bookings.first { it.status == 2 }
        val errors = listOf(R.id.tvTimeError, R.id.tvDateError, R.id.tvMileageError, R.id.tvTankLabelError, R.id.tvGeoError, R.id.tvDamageError, R.id.tvFuelError)
        for (type in 1..2) {
            // keyType 1 opens the hand-over form (btnHandover) and 2 the received form
            // (btnReceived); toDate is passed empty.
            val key = Robolectric.buildActivity(KeyHandOverActivity::class.java, Intent(RuntimeEnvironment.getApplication(), KeyHandOverActivity::class.java)
                    .putExtra("keyType", type).putExtra("bookingId", b.id).putExtra("fromDate", b.fromDate).putExtra("toDate", "")).setup().get()
            // Only the received form gets a mileage, so its mileage error stays hidden.
            if (type == 2) key.findViewById<EditText>(R.id.etMileage).setText("42150")
            key.findViewById<View>(if (type == 1) R.id.btnHandover else R.id.btnReceived).performClick()
            AppHost.await { true }
            val shown = errors.filter { key.findViewById<View>(it).visibility == View.VISIBLE }
            // Type 1 expects the first five errors (time, date, mileage, tank label, geo); type 2
            // expects time, date and tank label plus damage and fuel.
            assertEquals(if (type == 1) errors.take(5) else errors.take(4).minus(R.id.tvMileageError) + errors.drop(5), shown)
            assertEquals(key.getString(R.string.select_time), key.findViewById<TextView>(R.id.tvTimeError).text)
            // The missing car image is reported by toast, and the form stays open.
            assertEquals(key.getString(R.string.upload_car_image), ShadowToast.getTextOfLatestToast())
            assertFalse(key.isFinishing)
        }
        // Neither submit reached the host: the owner key status stays 1 and the booking has no
        // hand-over record.
        assertEquals(1, b.ownerKeysStatus)
        assertNull(b.keyHandover)
    }
}
