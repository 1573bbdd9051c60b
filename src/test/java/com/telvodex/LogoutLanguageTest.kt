/*
 * Robolectric tests of switching the language from the login screen and from home, and of logging
 * out from the home drawer. A language change stores "language" in preferences, finishes the
 * current activity and starts a fresh one of the same class. The tests rebuild that activity from
 * the captured intent and check its locale and texts. Logout is checked on both sides: the
 * server's token map and the stored user details, token and city list.
 */
package com.telvodex

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.telvodex.TestSteps.home
import com.telvodex.TestSteps.signIn
import com.telvodex.activities.HomeActivity
import com.telvodex.activities.LoginActivity
import com.telvodex.model.City
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LogoutLanguageTest {
    private val server = AppHost.start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One preferences instance serves every assertion on stored values in this class.
     */
    private val prefs = AppPreferences.getInstance(app)

    @After fun stop() = server.shutdown()

    @Test
    fun loginLanguageSwitchReopensLoginInArabic() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Tapping the current language opens no dialog. Only the other language asks for
        // confirmation.
        login.tvEng.performClick()
        assertNull(ShadowDialog.getLatestDialog())
        login.tvAR.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Do you want to change the language?", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        dialog.findViewById<View>(R.id.tv_yes).performClick()
        assertEquals("ar", prefs.getFromPreference("language"))
        // Confirming finishes this login and queues a new LoginActivity intent.
        assertTrue(login.isFinishing)
        val next = shadowOf(login).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)

        // The screen rebuilt from the queued intent must run with an Arabic configuration locale
        // and show the Arabic sign-in label.
        val ar = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertEquals("ar", ar.resources.configuration.locales[0].language)
        assertFalse(AppSession.isLocaleEnglish)
        assertEquals("تسجيل الدخول", ar.btnSignIn.text.toString())
        // The test waits until a country list is stored before opening the dial-code picker.
        assertTrue(AppHost.await { prefs.countryList != null })
        ar.llDialCode.performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvDialog)
        // The result is not asserted. The two row reads below fail if fewer than two rows are
        // bound.
        AppHost.await { list.childCount > 1 }
        // Country names in the first two rows must appear in Arabic.
        assertEquals("الأردن", list.getChildAt(0).findViewById<TextView>(R.id.tvCountry).text.toString())
        assertEquals("السعودية", list.getChildAt(1).findViewById<TextView>(R.id.tvCountry).text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        ar.tvEng.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_yes).performClick()
        // Switching back to English goes through the same confirm dialog and restores the English
        // label.
        val en = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(ar).nextStartedActivity).setup().get()
        assertEquals("Sign in", en.btnSignIn.text.toString())
    }

    @Test
    fun homeLanguageDialogReopensHomeInArabic() {
        signIn()
        val home = home().get()
        home.ivLang.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog opens with English checked. Tapping Arabic applies the change at once, with
        // no yes button.
        assertTrue(dialog.findViewById<RadioButton>(R.id.rbEnglish).isChecked)
        dialog.findViewById<View>(R.id.rbArabic).performClick()
        assertEquals("ar", prefs.getFromPreference("language"))
        // Both the stored preference and the in-memory session locale switch to Arabic.
        assertEquals("ar", AppSession.locale)
        assertTrue(home.isFinishing)
        val next = shadowOf(home).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        val ar = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        assertEquals("ar", ar.resources.configuration.locales[0].language)
        // In Arabic the language icon is created from R.drawable.en.
        assertEquals(R.drawable.en, shadowOf(ar.ivLang.drawable).createdFromResId)
    }

    @Test
    fun drawerLogoutEndsSessionAndOpensLogin() {
        // signIn returns the token, which is used below to check it was revoked on the server.
        val token = signIn()
        // A city list is stored first, so the logout can be seen to clear it.
        prefs.saveCityList(arrayListOf(City().apply { id = 1; enCityName = "Amman" }, City().apply { id = 2; enCityName = "Irbid" }))
        val home = home().get()
        home.ivMenu.performClick()
        val drawer = ShadowDialog.getLatestDialog()
        assertEquals("Sami Haddad", drawer.findViewById<TextView>(R.id.tvUserName).text.toString())
        drawer.findViewById<View>(R.id.rlLogout).performClick()
        // peek leaves the intent in the queue, so every await try can re-read it without consuming
        // it.
        assertTrue(AppHost.await { shadowOf(home).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name })
        assertFalse(server.tokens.containsKey(token))
        assertNull(prefs.userDetails)
        assertNull(prefs.userToken)
        assertNull(prefs.cityList)
        // The in-memory session token becomes an empty string, while the stored token becomes
        // null.
        assertEquals("", AppSession.userToken)
        assertTrue(home.isFinishing)
    }
}
