/*
 * Covers screens reached from the drawer and the register screen: the contact form and the inquiry
 * the host stores from it, three CMS pages in English and the privacy page in Arabic, the
 * refer-and-earn share actions, and chat support. The contact and refer tests sign in and cache
 * countries first. The CMS test runs without signing in. The refer test toggles Robolectric's
 * activity check so that both the WhatsApp-missing path and the share intent can be driven.
 */
package com.telvodex

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.telvodex.ProfileTest.Companion.drawer
import com.telvodex.TestSteps.cacheCountries
import com.telvodex.TestSteps.home
import com.telvodex.TestSteps.signIn
import com.telvodex.TestSteps.toast
import com.telvodex.activities.CMSActivity
import com.telvodex.activities.ChatSupportActivity
import com.telvodex.activities.ContactUsActivity
import com.telvodex.activities.ReferAndEarnActivity
import com.telvodex.activities.RegisterActivity
import com.telvodex.utils.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContactCmsReferTest {
    private val server = AppHost.start()

    @After fun stop() = server.shutdown()

    /**
     * Reads a text view's text as a String from the given activity.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun contactUsStoresInquiry() {
        signIn()
        cacheCountries(server)
        val contact = Robolectric.buildActivity(ContactUsActivity::class.java, drawer(home().get(), R.id.rlContactUs)).setup().get()
        // The dial code starts at +962 once countries are cached.
        assertEquals("+962", text(contact, R.id.tvDialCode))
        contact.findViewById<View>(R.id.btnSubmit).performClick()
        // An empty submit shows the name, email and message errors in that order.
        assertEquals(listOf(R.string.fullNameError, R.string.contact_error_email, R.string.contact_error_message).map { contact.getString(it) },
                listOf(R.id.tvNameError, R.id.tvEmailError, R.id.tvMessageError).map { text(contact, it) })

        // The name is typed with spaces around it, and the host receives it trimmed.
        contact.findViewById<EditText>(R.id.etName).setText(" Sami Haddad ")
        contact.findViewById<EditText>(R.id.etMobile).setText("791234567")
        contact.findViewById<EditText>(R.id.etEmail).setText("sami@example.com")
        contact.findViewById<EditText>(R.id.etMessage).setText("How is my payout computed?")
        contact.findViewById<View>(R.id.btnSubmit).performClick()
        assertTrue(AppHost.await { contact.isFinishing })
        assertEquals("Thank you, we will get back to you soon.", toast())
        val q = server.inquiries.single()
        // The stored dial code has no plus, and the owner id is 1.
        assertEquals(listOf(1, "Sami Haddad", "962", "791234567", "sami@example.com", "How is my payout computed?"),
                listOf(q.ownerId, q.name, q.dialCode, q.mobile, q.email, q.message))
    }

    @Test
    fun cmsPagesFromDrawerAndRegisterInLocaleField() {
        val home = home().get()
        for ((item, title, page) in listOf(Triple(R.id.rlAboutUs, "About Us", "We are a platform that connects car owners with renters."),
                Triple(R.id.rlTermsNContions, "Terms and Conditions", "By using the app you agree to these terms and conditions."),
                Triple(R.id.rlPrivacy, "Privacy Policy", "We keep your data safe and never share it without your consent."))) {
            val cms = Robolectric.buildActivity(CMSActivity::class.java, drawer(home, item)).setup().get()
            // Each page's text is compared after trimming, and its title is checked once the text
            // has loaded.
            assertTrue(AppHost.await { text(cms, R.id.textView).trim() == page })
            assertEquals(title, text(cms, R.id.tvTitle))
        }
        // The Arabic language preference is saved before the register screen is built, so its
        // privacy link opens the Arabic page.
        AppPreferences.getInstance(home).saveInPreference("language", "ar")
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<View>(R.id.tvPrivacyPolicy).performClick()
        val cms = Robolectric.buildActivity(CMSActivity::class.java, shadowOf(register).nextStartedActivity).setup().get()
        assertTrue(AppHost.await { text(cms, R.id.textView).trim() == "نحفظ بياناتك ولا نشاركها دون إذنك." })
    }

    @Test
    fun referAndEarnSharesOwnCode() {
        signIn()
        cacheCountries(server)
        val app = RuntimeEnvironment.getApplication()
        val refer = Robolectric.buildActivity(ReferAndEarnActivity::class.java, drawer(home().get(), R.id.rlReferAndEarn)).setup().get()
        // The owner's own referral code is shown.
        assertEquals("TVX1", text(refer, R.id.tvMyCode))
        // With checkActivities(true), Robolectric throws when no activity resolves an intent; no
        // WhatsApp is installed here, so the screen shows the not-installed toast instead.
        shadowOf(app).checkActivities(true)
        refer.findViewById<View>(R.id.btnWhatApp).performClick()
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast())

        // With the check off, the start is recorded without being resolved, so the WhatsApp intent
        // can be inspected.
        shadowOf(app).checkActivities(false)
        refer.findViewById<View>(R.id.btnWhatApp).performClick()
        val share = shadowOf(refer).nextStartedActivity
        // The WhatsApp share is aimed at its package and wraps the code in asterisks.
        assertEquals("com.whatsapp", share.`package`)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Sign up with my referral code *TVX1* "))
        refer.findViewById<View>(R.id.btnMoreOptions).performClick()
        val any = shadowOf(refer).nextStartedActivity
        // "More options" sends an ACTION_SEND with no package set and a different message wording.
        assertNull(any.`package`)
        assertEquals(Intent.ACTION_SEND, any.action)
        assertTrue(any.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Sign Up using my code TVX1 "))
    }

    @Test
    fun chatSupportShowsTitleAndBackCloses() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChatSupportActivity.open(caller)
        // ChatSupportActivity.open starts the chat screen from the caller, and that intent is used
        // to build it.
        val chat = Robolectric.buildActivity(ChatSupportActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        assertEquals("Chat Support", text(chat, R.id.tvTitle))
        chat.findViewById<View>(R.id.ivBack).performClick()
        // The back arrow finishes the chat screen.
        assertTrue(chat.isFinishing)
    }
}
