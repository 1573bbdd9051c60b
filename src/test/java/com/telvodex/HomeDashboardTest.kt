/*
 * Robolectric tests of the signed-in home screen, each run against its own stub server. The first
 * test walks the four bottom tabs, the menu drawer and back handling. The second checks that
 * pausing and resuming home starts neither an update flow nor an activity. The third recomputes
 * the dashboard figures and the six-month bar chart from the server's bookings and compares them
 * with the views. Each test signs in, then builds home through TestSteps.
 */
package com.telvodex

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.telvodex.TestSteps.home
import com.telvodex.TestSteps.signIn
import com.telvodex.activities.TotalBookingActivity
import com.telvodex.fragments.HomeFragment
import com.telvodex.fragments.MyCarsFragment
import com.telvodex.fragments.ProfileFragment
import com.telvodex.fragments.RequestsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeDashboardTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server from
     * AppHost.start and the After method shuts it down.
     */
    private val server = AppHost.start()

    @After fun stop() = server.shutdown()

    @Test
    fun tabsDrawerAndDoubleBack() {
        signIn()
        val home = home().get()
        val red = ContextCompat.getColor(home, R.color.colorTextRed)
        fun text(id: Int) = home.findViewById<TextView>(id)
        // Each entry packs the tab container id, the label id and the expected title string id.
        // Home comes last, so the loop leaves the home tab selected before the drawer steps.
        for ((ids, cls) in listOf(intArrayOf(R.id.llMyCar, R.id.tvMyCar, R.string.myCars) to MyCarsFragment::class.java,
                intArrayOf(R.id.llRequests, R.id.tvBooking, R.string.requests) to RequestsFragment::class.java,
                intArrayOf(R.id.llProfile, R.id.tvProfile, R.string.profile) to ProfileFragment::class.java,
                intArrayOf(R.id.llHome, R.id.tvHome, R.string.home) to HomeFragment::class.java)) {
            // Destructuring an IntArray uses component1 to component3, so the three ids come out
            // in the order they were packed.
            val (tab, label, title) = ids
            home.findViewById<View>(tab).performClick()
            // The fragment swap is awaited and its result asserted, so a tab that never shows its
            // fragment fails here.
            assertTrue(AppHost.await { cls.isInstance(home.supportFragmentManager.findFragmentById(R.id.container)) })
            assertEquals(home.getString(title), text(R.id.tvTitle).text)
            assertEquals(red, text(label).currentTextColor)
            // Only the selected tab's label is red, so the home label must be red exactly when the
            // home tab was the one clicked.
            assertEquals(tab == R.id.llHome, text(R.id.tvHome).currentTextColor == red)
        }

        home.findViewById<View>(R.id.ivMenu).performClick()
        val drawer = ShadowDialog.getLatestDialog()
        assertEquals("Sami Haddad", drawer.findViewById<TextView>(R.id.tvUserName).text)
        // AppHost.pass(100) runs on each try before the image drawable's class name is compared,
        // so a late image load can still satisfy the await.
        assertTrue(AppHost.await { AppHost.pass(100); drawer.findViewById<ImageView>(R.id.ivUser).drawable.javaClass.simpleName == "PicassoDrawable" })
        drawer.findViewById<View>(R.id.ivMenuClose).performClick()

        home.findViewById<View>(R.id.llProfile).performClick()
        // The first back press from the profile tab must return to HomeFragment without finishing.
        // A second press, now on home, finishes the activity.
        home.onBackPressed()
        assertTrue(AppHost.await { home.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment })
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun updateCheckStartsNothing() {
        signIn()
        // The counter is read before home is built, so the comparison counts only flows started by
        // this screen's start, pause and resume.
        val flows = AppUpdateManagerFactory.flowsStarted
        val controller = home()
        // Pausing and then resuming runs the resume path a second time on the same activity.
        controller.pause().resume()
        AppHost.await { true }
        assertEquals(flows, AppUpdateManagerFactory.flowsStarted)
        // nextStartedActivity is null only if nothing was launched.
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun dashboardShowsServerFigures() {
        signIn()
        val home = home().get()
        fun text(id: Int) = home.findViewById<TextView>(id)?.text?.toString()
        // A filled ongoing count is taken as the sign that the dashboard response has arrived. The
        // other figures are read after it.
        assertTrue(AppHost.await { !text(R.id.tvOngoing).isNullOrEmpty() })
        // Only bookings whose car belongs to owner id 1 feed the expected figures.
        val mine = server.bookings.filter { it.car.ownerId == 1 }
        val done = mine.filter { it.status == 4 }
        // Status 3 counts as ongoing, 4 as completed, and anything 5 or above as canceled. For
        // example, statuses 3, 4, 5 and 6 give ongoing 1, completed 1 and canceled 2.
        assertEquals(mine.count { it.status == 3 }.toString(), text(R.id.tvOngoing))
        assertEquals(mine.count { it.status >= 5 }.toString(), text(R.id.tvCanceled))
        assertEquals(done.size.toString(), text(R.id.tvCompleted))
        // Total earning is the sum of actualAmount over completed bookings, shown with two
        // decimals in US format; 40.5 and 19.5 show as 60.00.
        assertEquals(String.format(Locale.US, "%.2f", done.sumOf { it.actualAmount }), text(R.id.tvTotalEarning))
        // Referral earning is 5% of totalAmount over completed bookings whose customer applied
        // TVX1, with no decimals. For example, totals 120 and 80 give 10.
        assertEquals(String.format("%.0f", done.filter { it.customer.appliedReferralCode == "TVX1" }.sumOf { it.totalAmount } * 0.05), text(R.id.tvRefEarning))
        assertEquals("JOD", text(R.id.tvCurrency))

        val data = home.findViewById<BarChart>(R.id.barChart).data
        // createdAt strings are parsed as UTC with this pattern, then re-formatted as MM-yyyy in
        // the default zone to pick each booking's month.
        val server_ = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
        // This builds six month starts, oldest first: index 0 is five months back and index 5 is
        // the current month. Setting day 1 before subtracting keeps every entry inside its
        // intended month.
        val months = (5 downTo 0).map { Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -it) }.time }
        assertEquals(months.map { SimpleDateFormat("MMM", Locale.US).format(it) }, data.xVals)
        val month = SimpleDateFormat("MM-yyyy")
        val bars = data.dataSets[0]
        months.forEachIndexed { i, m ->
            val sum = done.filter { month.format(server_.parse(it.createdAt)) == month.format(m) }.sumOf { it.actualAmount }
            // Each bar must match its month's completed actualAmount within 0.01.
            assertEquals(sum.toFloat(), bars.getEntryForIndex(i).`val`, 0.01f)
        }
        // At least one bar must be non-zero, so the per-month check cannot pass on an all-empty
        // chart alone.
        assertTrue((0..5).any { bars.getEntryForIndex(it).`val` > 0 })

        home.findViewById<View>(R.id.btnBookings).performClick()
        // The bookings button must start TotalBookingActivity, read from the shadow's
        // started-activity queue.
        assertEquals(TotalBookingActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
