/*
 * Robolectric tests of the splash and intro slider, each against its own stub server. The splash
 * caches countries, slides and the tax percent, then holds before opening the slider. It opens
 * HomeActivity instead when an owner is signed in, and stops at an update dialog when the server
 * reports the version 1.10. The slider test pages back and forth to the login screen and checks
 * the Arabic headings. It also checks that slides are fetched when none are cached and that an
 * empty list from the server is not asked for again.
 */
package com.telvodex

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import com.telvodex.activities.HomeActivity
import com.telvodex.activities.LoginActivity
import com.telvodex.activities.SliderActivity
import com.telvodex.activities.SplashActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telvodex.adapter.ViewPagerAdapter
import com.telvodex.utils.AppPreferences
import kotlinx.android.synthetic.main.activity_welcome.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SplashSliderTest {
    private val server = AppHost.start()
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = AppPreferences.getInstance(app)

    @After fun stop() = server.shutdown()

    private fun launchSplash(): SplashActivity {
        // The package's launch intent, so the splash starts as the launcher would start it.
        val launch = app.packageManager.getLaunchIntentForPackage("com.telvodex")!!
        return Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    }

    @Test
    fun splashCachesDataThenSliderPagesToLogin() {
        val splash = launchSplash()
        // the version answer starts the splash's hold, a delayed task on the main looper
        assertTrue(AppHost.await { prefs.countryList != null && prefs.sliderList != null && prefs.getFromPreference("tax_percent") != null
                && shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis() > SystemClock.uptimeMillis() })
        assertEquals(listOf("Jordan", "Saudi Arabia", "United Arab Emirates", "Kuwait", "Egypt"), prefs.countryList!!.map { it.enCountryName })
        assertEquals("16", prefs.getFromPreference("tax_percent"))
        // Nothing has started after 1500, but something has after 600 more, so the hold ends
        // between 1500 and 2100 after its task is scheduled.
        AppHost.pass(1500)
        assertNull(shadowOf(splash).nextStartedActivity)
        AppHost.pass(600)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(SliderActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val slider = Robolectric.buildActivity(SliderActivity::class.java, next).setup().get()
        // The heading of the page the pager shows, taken from that page's fragment view.
        fun heading() = (slider.vpSlider.adapter as ViewPagerAdapter).getItem(slider.vpSlider.currentItem)
                .view!!.findViewById<TextView>(R.id.tvSliderHeading).text.toString()
        // the display draws frames, which moves the pager's scroll on
        fun tap(b: android.view.View) { b.performClick(); AppHost.pass(1000); slider.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))) }
        assertEquals("Rent out your car", heading())
        tap(slider.btnNext)
        assertEquals("Follow your bookings", heading())
        assertTrue(slider.btnBack.isShown)
        tap(slider.btnBack)
        assertEquals(0, slider.vpSlider.currentItem)
        assertFalse(slider.btnBack.isShown)
        tap(slider.btnNext)
        tap(slider.btnNext)
        assertEquals("Earn more", heading())
        // Reaching the last page starts nothing; only one more click on next opens login.
        assertNull(shadowOf(slider).nextStartedActivity)
        slider.btnNext.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(slider).nextStartedActivity.component!!.className)

        // A new slider instance built after this must show the Arabic heading.
        prefs.saveInPreference("language", "ar")
        val ar = Robolectric.buildActivity(SliderActivity::class.java, next).setup().get()
        assertEquals("أجّر سيارتك", (ar.vpSlider.adapter as ViewPagerAdapter).getItem(0).view!!.findViewById<TextView>(R.id.tvSliderHeading).text.toString())
        // with no slides cached the slider fetches them
        prefs.saveSliderList(arrayListOf())
        val fetched = Robolectric.buildActivity(SliderActivity::class.java, next).setup().get()
        assertTrue(AppHost.await { fetched.vpSlider.adapter!!.count == 3 })
        // an empty list from the server is asked for once, not again and again
        (server.javaClass.getDeclaredField("data").apply { isAccessible = true }.get(server) as JsonObject).add("slides", JsonArray())
        prefs.saveSliderList(arrayListOf())
        val empty = Robolectric.buildActivity(SliderActivity::class.java, next).setup().get()
        val pager = empty.vpSlider.adapter
        // The condition never holds, so the whole 1500 passes. The adapter must still be the same
        // instance, so no second fetch has replaced it.
        AppHost.await(1500) { false }
        assertSame(pager, empty.vpSlider.adapter)
    }

    @Test
    fun splashForceUpdateDialogElseHomeWhenLoggedIn() {
        server.appVersion = "1.10"
        val stuck = launchSplash()
        assertTrue(AppHost.await { ShadowAlertDialog.getLatestAlertDialog() != null })
        // When the server reports version 1.10, the update dialog comes up.
        assertEquals("Update Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        AppHost.pass(2500)
        // Nothing starts even after 2500 while the dialog is up.
        assertNull(shadowOf(stuck).nextStartedActivity)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.await { shadowOf(stuck).peekNextStartedActivity() != null })
        // The positive button opens the store page for this package.
        assertEquals("http://play.google.com/store/apps/details?id=com.telvodex", shadowOf(stuck).nextStartedActivity.dataString)

        server.appVersion = "1.3"
        TestSteps.signIn()
        val splash = launchSplash()
        // Time passes by 100 at each check, so the hold can end while the start is awaited.
        assertTrue(AppHost.await { AppHost.pass(100); shadowOf(splash).peekNextStartedActivity() != null })
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
