/*
 * Robolectric test of the forgot-password path from login through OTP and reset to home, then
 * checks that only the new password signs in. Each screen is built from the intent the previous
 * one started, read with TestSteps.next. The reset request is observed by swapping APIClient's
 * static api field for a dynamic proxy. The proxy records the resetPassword argument map and
 * forwards every call to the real client.
 */
package com.telvodex

import com.telvodex.TestSteps.cacheCountries
import com.telvodex.TestSteps.next
import com.telvodex.TestSteps.toast
import com.telvodex.activities.ForgotPasswordActivity
import com.telvodex.activities.HomeActivity
import com.telvodex.activities.LoginActivity
import com.telvodex.activities.OTPActivity
import com.telvodex.activities.ResetPasswordActivity
import com.telvodex.utils.AppPreferences
import com.telvodex.webapi.APIClient
import com.telvodex.webapi.ApiInterface
import kotlinx.android.synthetic.main.activity_forgot_password.*
import kotlinx.android.synthetic.main.activity_login.btnForgetPassword
import kotlinx.android.synthetic.main.activity_login.btnSignIn
import kotlinx.android.synthetic.main.activity_login.etMobile as loginMobile
import kotlinx.android.synthetic.main.activity_login.etPassword
import kotlinx.android.synthetic.main.activity_otp.*
import kotlinx.android.synthetic.main.activity_reset_password.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PasswordResetTest {
    private val server = AppHost.start()
    private val prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication())

    @After fun stop() = server.shutdown()

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test
    fun forgotPasswordOtpResetSignsInWithNewPasswordOnly() {
        // Countries are cached first, so the forgot screen shows the +962 default as soon as it is
        // built.
        cacheCountries(server)
        val login = login()
        login.btnForgetPassword.performClick()
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java, next(login)).setup().get()
        assertEquals("+962", forgot.tvDialCode.text.toString())
        // with no cached list the fetched one gives the same default
        prefs.saveCountryList(null)
        val fetched = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        assertTrue(AppHost.await { fetched.tvDialCode.text.toString() == "+962" })
        forgot.btnSendOTP.performClick()
        assertEquals("Please enter your mobile number", forgot.tvMobileError.text.toString())
        forgot.etMobile.setText("791234567")
        forgot.btnSendOTP.performClick()
        val otpIntent = next(forgot)
        // The read defaults to true, so false proves the extra was set to false.
        assertFalse(otpIntent.getBooleanExtra("callFromRegister", true))
        val otp = Robolectric.buildActivity(OTPActivity::class.java, otpIntent).setup().get()
        // The code comes from the stub server's last OTP for this number and is typed one
        // character per box.
        val code = server.lastOtp("791234567")!!
        listOf(otp.etOtp1, otp.etOtp2, otp.etOtp3, otp.etOtp4).forEachIndexed { i, e -> e.setText(code.substring(i, i + 1)) }
        otp.btnSubmit.performClick()
        val resetIntent = next(otp)
        assertEquals(ResetPasswordActivity::class.java.name, resetIntent.component!!.className)

        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, resetIntent).setup().get()
        reset.etNewPassword.setText("NewPass@1")
        reset.etRePassword.setText("NewPass@2")
        reset.tvSave.performClick()
        // Mismatched entries must show the mismatch error and stay on the screen.
        assertEquals("Passwords do not match", reset.tvRePasswordError.text.toString())
        reset.etRePassword.setText("NewPass@1")
        // the push token fetched earlier is what the reset sends
        prefs.saveInPreference(AppPreferences.KEY_FCM_TOKEN, "push-1")
        val api = APIClient.getClient()
        var sent: Map<*, *>? = null
        // Setting the static field with a null receiver replaces the client that later calls use.
        // a is null for no-argument methods, hence the empty-array fallback.
        APIClient::class.java.getDeclaredField("api").apply { isAccessible = true }.set(null, Proxy.newProxyInstance(api.javaClass.classLoader, arrayOf(ApiInterface::class.java)) { _, m, a ->
            if (m.name == "resetPassword") sent = a[0] as Map<*, *>
            m.invoke(api, *(a ?: arrayOf())) })
        reset.tvSave.performClick()
        assertEquals(HomeActivity::class.java.name, next(reset).component!!.className)
        // The server must store the new password for owner 1.
        assertEquals("NewPass@1", server.owners.first { it.id == 1 }.password)
        assertEquals("push-1", sent!!["fcm_id"])
        // The stored user token must map to owner 1 on the server, so the reset also signs the
        // user in.
        assertEquals(1, server.tokens[prefs.userToken])

        val again = login()
        again.loginMobile.setText("791234567")
        again.etPassword.setText("Owner@123")
        again.btnSignIn.performClick()
        // The old password must now be rejected with the invalid-credentials toast and no started
        // activity.
        assertTrue(AppHost.await { toast() == "Invalid mobile number or password." })
        assertNull(shadowOf(again).nextStartedActivity)
    }
}
