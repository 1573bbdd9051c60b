package com.telvodex

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.gson.Gson
import com.telvodex.activities.HomeActivity
import com.telvodex.activities.TotalBookingActivity
import com.telvodex.fragments.HomeFragment
import com.telvodex.fragments.MyCarsFragment
import com.telvodex.fragments.ProfileFragment
import com.telvodex.fragments.RequestsFragment
import com.telvodex.model.User
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.ApiUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeDashboardTest {
    companion object {
        /** Starts the server and stores what LoginActivity stores for the seeded owner. */
        fun signIn(): StubServer {
            val server = AppHost.start()
            AppSession.locale = "en"
            AppSession.isLocaleEnglish = true
            val body = APIClient.getClient().signInUser(ApiUtils.getSignInParams("962", "791234567", "Owner@123", "", "android", "", "owner")).execute().body()
            val data = JSONObject(body).getJSONObject("data")
            val prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication())
            prefs.saveUserDetails(Gson().fromJson(data.getJSONObject("user").toString(), User::class.java))
            prefs.saveUserToken(data.getString("token"))
            AppSession.userToken = data.getString("token")
            return server
        }

        /** HomeActivity as HomeActivity.open starts it. */
        fun home(extras: Intent.() -> Unit = {}) = Robolectric.buildActivity(HomeActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java).putExtra("addcar", 0).apply(extras)).setup()
    }

    @Test
    fun tabsDrawerAndDoubleBack() {
        val server = signIn()
        val home = home().get()
        val red = ContextCompat.getColor(home, R.color.colorTextRed)
        fun text(id: Int) = home.findViewById<TextView>(id)
        for ((ids, cls) in listOf(intArrayOf(R.id.llMyCar, R.id.tvMyCar, R.string.myCars) to MyCarsFragment::class.java,
                intArrayOf(R.id.llRequests, R.id.tvBooking, R.string.requests) to RequestsFragment::class.java,
                intArrayOf(R.id.llProfile, R.id.tvProfile, R.string.profile) to ProfileFragment::class.java,
                intArrayOf(R.id.llHome, R.id.tvHome, R.string.home) to HomeFragment::class.java)) {
            val (tab, label, title) = ids
            home.findViewById<View>(tab).performClick()
            assertTrue(AppHost.await { cls.isInstance(home.supportFragmentManager.findFragmentById(R.id.container)) })
            assertEquals(home.getString(title), text(R.id.tvTitle).text)
            assertEquals(red, text(label).currentTextColor)
            assertEquals(tab == R.id.llHome, text(R.id.tvHome).currentTextColor == red)
        }

        home.findViewById<View>(R.id.ivMenu).performClick()
        val drawer = ShadowDialog.getLatestDialog()
        assertEquals("Sami Haddad", drawer.findViewById<TextView>(R.id.tvUserName).text)
        assertTrue(AppHost.await { AppHost.pass(100); drawer.findViewById<ImageView>(R.id.ivUser).drawable.javaClass.simpleName == "PicassoDrawable" })
        drawer.findViewById<View>(R.id.ivMenuClose).performClick()

        home.findViewById<View>(R.id.llProfile).performClick()
        home.onBackPressed()
        assertTrue(AppHost.await { home.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment })
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
        server.shutdown()
    }

    @Test
    fun updateCheckStartsNothing() {
        val server = signIn()
        val flows = AppUpdateManagerFactory.flowsStarted
        val controller = home()
        controller.pause().resume()
        AppHost.await { true }
        assertEquals(flows, AppUpdateManagerFactory.flowsStarted)
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        server.shutdown()
    }

    @Test
    fun dashboardShowsServerFigures() {
        val server = signIn()
        val home = home().get()
        fun text(id: Int) = home.findViewById<TextView>(id)?.text?.toString()
        assertTrue(AppHost.await { !text(R.id.tvOngoing).isNullOrEmpty() })
        val mine = server.bookings.filter { it.car.ownerId == 1 }
        val done = mine.filter { it.status == 4 }
        assertEquals(mine.count { it.status == 3 }.toString(), text(R.id.tvOngoing))
        assertEquals(mine.count { it.status >= 5 }.toString(), text(R.id.tvCanceled))
        assertEquals(done.size.toString(), text(R.id.tvCompleted))
        assertEquals(String.format(Locale.US, "%.2f", done.sumOf { it.actualAmount }), text(R.id.tvTotalEarning))
        assertEquals(String.format("%.0f", done.filter { it.customer.appliedReferralCode == "TVX1" }.sumOf { it.totalAmount } * 0.05), text(R.id.tvRefEarning))
        assertEquals("JOD", text(R.id.tvCurrency))

        val data = home.findViewById<BarChart>(R.id.barChart).data
        val server_ = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
        val months = (5 downTo 0).map { Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -it) }.time }
        assertEquals(months.map { SimpleDateFormat("MMM", Locale.US).format(it) }, data.xVals)
        val month = SimpleDateFormat("MM-yyyy")
        val bars = data.dataSets[0]
        months.forEachIndexed { i, m ->
            val sum = done.filter { month.format(server_.parse(it.createdAt)) == month.format(m) }.sumOf { it.actualAmount }
            assertEquals(sum.toFloat(), bars.getEntryForIndex(i).`val`, 0.01f)
        }
        assertTrue((0..5).any { bars.getEntryForIndex(it).`val` > 0 })

        home.findViewById<View>(R.id.btnBookings).performClick()
        assertEquals(TotalBookingActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        server.shutdown()
    }
}
