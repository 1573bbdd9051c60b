/*
 * Robolectric test of the login screen against its own stub server. It checks the countries
 * fetched on launch and the default dial code, the errors for empty fields, and the dial-code
 * dialog's search and choice. It also checks how CountryAdapter binds a reused row. A valid
 * sign-in must open HomeActivity and store the owner, with the token saved in both preferences and
 * AppSession, and the server must map that token to owner 1.
 */
package com.telvodex

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.telvodex.activities.HomeActivity
import com.telvodex.activities.LoginActivity
import com.telvodex.adapter.CountryAdapter
import com.telvodex.model.Country
import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession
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
class SignInTest {
    private val server = AppHost.start()
    private val prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication())

    @After fun stop() = server.shutdown()

    @Test
    fun signInChecksFieldsPicksDialCodeAndOpensHome() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Nothing is cached here, so the login screen fetches the countries itself.
        assertTrue(AppHost.await { prefs.countryList != null })
        assertEquals("+962", login.tvDialCode.text.toString())
        login.btnSignIn.performClick()
        assertTrue(login.tvMobileError.isShown && login.tvPasswordError.isShown)
        assertEquals("Please enter your mobile number", login.tvMobileError.text.toString())
        assertEquals("Please enter your password", login.tvPasswordError.text.toString())

        login.llDialCode.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.rvDialog)
        // Reads the country names of the rows currently bound, after an await, so a filter just
        // typed is reflected.
        fun rows(): List<String> { AppHost.await { true }; return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvCountry).text.toString() } }
        assertEquals(listOf("Jordan", "Saudi Arabia", "United Arab Emirates", "Kuwait", "Egypt"), rows())
        dialog.findViewById<TextView>(R.id.etSearch).text = "Egy"
        assertEquals(listOf("Egypt"), rows())
        dialog.findViewById<TextView>(R.id.etSearch).text = "96"
        // No country name contains 96, so these three rows matched on their dial codes.
        assertEquals(listOf("Jordan", "Saudi Arabia", "Kuwait"), rows())
        list.getChildAt(0).performClick()
        // Choosing a row closes the dialog; Jordan was row 0, so +962 stays.
        assertFalse(dialog.isShowing)
        assertEquals("+962", login.tvDialCode.text.toString())
        // a row that showed a country without dial code shows the next one's flag and code
        val adapter = CountryAdapter(login, null, arrayListOf(Country(), prefs.countryList!![0]))
        val row = adapter.onCreateViewHolder(list, 0)
        // Binding one holder twice, first to a Country with no fields set, reproduces a recycled
        // row.
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.ivFlag, R.id.tvDialCode).map { row.itemView.findViewById<View>(it).visibility })

        login.etMobile.setText("0")
        // A leading zero is dropped, so typing 0 leaves the field empty.
        assertEquals("", login.etMobile.text.toString())
        login.etMobile.setText("791234567")
        login.etPassword.setText("Owner@123")
        login.btnSignIn.performClick()
        assertTrue(AppHost.await { shadowOf(login).peekNextStartedActivity() != null })
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("Sami Haddad", prefs.userDetails!!.name)
        assertEquals(prefs.userToken, AppSession.userToken)
        assertEquals(1, server.tokens[prefs.userToken])
    }
}
