/*
 * Robolectric tests of registration and mobile verification, each against its own stub server. One
 * test fills the register form after a failed validation, picks a country and a city from dialogs
 * and attaches a cropped gallery ID photo. It then checks the owner created on the server and the
 * OTP screen that opens. Another test checks that a camera ID photo survives recreating the
 * register screen. The last signs in an unverified owner, fails the code twice, resends once the
 * timer runs out and then verifies.
 */
package com.telvodex

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.telvodex.TestSteps.cacheCountries
import com.telvodex.TestSteps.camera
import com.telvodex.TestSteps.crop
import com.telvodex.TestSteps.next
import com.telvodex.TestSteps.pickImage
import com.telvodex.TestSteps.toast
import com.telvodex.activities.HomeActivity
import com.telvodex.activities.LoginActivity
import com.telvodex.activities.OTPActivity
import com.telvodex.activities.RegisterActivity
import com.telvodex.utils.AppPreferences
import kotlinx.android.synthetic.main.activity_otp.*
import kotlinx.android.synthetic.main.activity_register.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterOtpTest {
    private val server = AppHost.start()
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = AppPreferences.getInstance(app)

    @After fun stop() = server.shutdown()

    private fun pick(list: RecyclerView, row: Int): String {
        // Rows are bound asynchronously, so the wanted row is awaited; if it never appears,
        // getChildAt returns null and the click throws. The same tvCountry view holds both country
        // and city names.
        AppHost.await { list.childCount > row }
        val v = list.getChildAt(row)
        v.performClick()
        return v.findViewById<TextView>(R.id.tvCountry).text.toString()
    }

    @Test
    fun registerWithCroppedIdPhotoOpensOtp() {
        cacheCountries(server)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.btnSignUp.performClick()
        val reg = Robolectric.buildActivity(RegisterActivity::class.java, next(login)).setup().get()
        // With countries cached and nothing chosen, Saudi Arabia is preselected, and its three
        // cities are then fetched into preferences.
        assertEquals("Saudi Arabia", reg.tvCountry.text.toString())
        assertTrue(AppHost.await { prefs.cityList?.size == 3 })

        reg.etEmail.setText("omar@mail")
        reg.btnSignUp.performClick()
        for (e in listOf(reg.tvNameError, reg.tvIDNoError, reg.tvCityError, reg.tvMobileError, reg.tvPasswordError, reg.tvRePasswordError, reg.tvPhotoError, reg.tvTermsError))
            assertTrue(e.isShown)
        assertEquals("Please enter a valid email address", reg.tvEmailError.text.toString())
        assertEquals("Please upload your ID proof", reg.tvPhotoError.text.toString())

        reg.rlCountry.performClick()
        assertEquals("Jordan", pick(ShadowDialog.getLatestDialog().findViewById(R.id.rvDialog), 0))
        // Choosing Jordan from row 0 replaces the cached cities with its four.
        assertTrue(AppHost.await { prefs.cityList?.size == 4 })
        reg.rlCity.performClick()
        assertEquals("Irbid", pick(ShadowDialog.getLatestDialog().findViewById(R.id.rvDialog), 1))
        assertEquals("Irbid", reg.tvCity.text.toString())

        reg.llUploadIDPhoto.performClick()
        assertEquals(Intent.ACTION_PICK, pickImage(reg).action)
        // Clears anything still queued, so next(reg) below returns the intent that sign-up starts.
        shadowOf(reg).clearNextStartedActivities()

        reg.etName.setText("Omar Nasser")
        reg.etIDNo.setText("9901234567")
        reg.etEmail.setText("omar@mail.com")
        reg.etMobile.setText("795551234")
        reg.etReferalCode.setText("TVX1")
        reg.etPassword.setText("Secret@1")
        reg.etRePassword.setText("Secret@1")
        reg.checkbox.isChecked = true
        reg.btnSignUp.performClick()
        val otp = next(reg)
        assertEquals(OTPActivity::class.java.name, otp.component!!.className)
        val o = server.owners.last()
        assertEquals(listOf("Omar Nasser", "962", "795551234", "TVX1"), listOf(o.name, o.dialCode, o.mobile, o.appliedReferralCode))
        // These ids belong to the dialog picks: Jordan from row 0 and Irbid from row 1.
        assertEquals(listOf(1, 2), listOf(o.countryId, o.cityId))
        val img = BitmapFactory.decodeByteArray(server.images[o.idProofImage]!!, 0, server.images[o.idProofImage]!!.size)
        // 40 by 30 is the size of the bitmap that pickImage writes, so the cropped upload kept the
        // whole picture.
        assertEquals(listOf(40, 30), listOf(img.width, img.height))
        assertEquals(o.id, otp.getIntExtra("userId", 0))
        assertEquals("Registered. Enter the code sent to your mobile.", toast())
    }

    @Test
    fun cameraIdPhotoKeptWhenRecreated() {
        cacheCountries(server)
        val ctl = Robolectric.buildActivity(RegisterActivity::class.java).setup()
        ctl.get().llUploadIDPhoto.performClick()
        val camera = camera(ctl.get())
        ctl.recreate()
        shadowOf(ctl.get()).receiveResult(camera, Activity.RESULT_OK, null)
        crop(ctl.get())
        // Signing up with an empty form still runs validation. Only the photo error is checked,
        // and it must stay hidden because the recreated screen kept the cropped photo.
        ctl.get().btnSignUp.performClick()
        assertFalse(ctl.get().tvPhotoError.isShown)
    }

    @Test
    fun unverifiedSignInVerifiesOtpAfterWrongCodeAndResend() {
        cacheCountries(server)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.etMobile.setText("798765432")
        login.etPassword.setText("Owner@123")
        login.btnSignIn.performClick()
        val otp = Robolectric.buildActivity(OTPActivity::class.java, next(login)).setup().get()
        assertEquals("+962 798765432", otp.tvMobileNo.text.toString())
        // After AppHost.pass(5000) the timer must read between 1 : 54 and 1 : 56; the range leaves
        // slack around the exact second.
        AppHost.pass(5000)
        assertTrue(otp.tvTimer.text.matches(Regex("1 : 5[4-6] ")))
        // Puts one character of the code into each of the four boxes, in order.
        fun enter(code: String) = listOf(otp.etOtp1, otp.etOtp2, otp.etOtp3, otp.etOtp4).forEachIndexed { i, e -> e.setText(code.substring(i, i + 1)) }

        otp.btnSubmit.performClick()
        // An empty code is rejected on screen. This toast is read as plain text, while the
        // server's messages are read through toast.
        assertEquals("Incorrect security code", ShadowToast.getTextOfLatestToast())
        // Enters whichever of 1000 and 1001 is not owner 2's stored code, so the code is surely
        // wrong: if the server holds 1000, then 1001 is sent.
        enter(if (server.otps[2] == "1000") "1001" else "1000")
        otp.btnSubmit.performClick()
        assertTrue(AppHost.await { toast() == "The code is incorrect." })

        AppHost.pass(120000)
        assertTrue(otp.btnResend.isShown && !otp.llOtpTimer.isShown)
        val sent = server.sms.size
        otp.btnResend.performClick()
        // A resend counts as one more SMS and brings the timer back.
        assertTrue(AppHost.await { server.sms.size == sent + 1 && otp.llOtpTimer.isShown })
        enter(server.lastOtp("798765432")!!)
        otp.btnSubmit.performClick()
        assertEquals(HomeActivity::class.java.name, next(otp).component!!.className)
        assertTrue(server.owners.first { it.id == 2 }.verified)
        // The stored token now maps to owner 2 on the server, the owner just verified.
        assertEquals(2, server.tokens[prefs.userToken])
        assertEquals("Mobile number verified.", toast())
    }
}
