package com.telvodex

import android.content.Intent
import com.telvodex.activities.SplashActivity
import com.telvodex.activities.SliderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun splashOpensSlider() {
        val server = AppHost.start()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage("com.telvodex")!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertTrue(AppHost.await { server.countries.size() > 0 && com.telvodex.utils.AppPreferences.getInstance(app).countryList != null })
        AppHost.pass(2500)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(SliderActivity::class.java.name, next.component!!.className)
        server.shutdown()
    }
}
