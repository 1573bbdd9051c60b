/*
 * Drives two owner screens opened from the drawer, bank details and change password, against the
 * local host, and checks both what each screen shows and what the host stored. Each test signs in
 * and caches countries before it builds the screen from the intent that drawer() gives for a
 * drawer row on a new home screen. The bank test goes from the loaded values, through the bank
 * picker dialog, to a refused save and then an accepted one. The password test goes from
 * empty-field errors, through a wrong old password, to an accepted change.
 */
package com.telvodex

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.telvodex.ProfileTest.Companion.drawer
import com.telvodex.TestSteps.cacheCountries
import com.telvodex.TestSteps.home
import com.telvodex.TestSteps.signIn
import com.telvodex.TestSteps.toast
import com.telvodex.activities.BankDetailActivity
import com.telvodex.activities.ChangePasswordActivity
import com.telvodex.activities.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BankPasswordTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, and
     * stop() shuts it down afterwards.
     */
    private val server = AppHost.start()

    @After fun stop() = server.shutdown()

    @Test
    fun bankDetailsLoadPickAndUpdate() {
        signIn()
        cacheCountries(server)
        // setup() runs create, start and resume, so the bank details request begins here.
        val bank = Robolectric.buildActivity(BankDetailActivity::class.java, drawer(home().get(), R.id.rlBankDetails)).setup().get()
        fun field(id: Int) = bank.findViewById<EditText>(id)
        // The fields fill in after the host answers, so the bank name is awaited before the other
        // fields are read.
        assertTrue(AppHost.await { field(R.id.etBankName).text.toString() == "Desert Bank" })
        // On load, the confirm field holds the same account number as the account number field.
        assertEquals(listOf("Sami Haddad", "0123456789012", "0123456789012", "JO71CBJO0000000000001234"),
                listOf(R.id.etAccountName, R.id.etAccountNumber, R.id.etConfirmAccountNumber, R.id.etBankCode).map { field(it).text.toString() })

        field(R.id.etBankName).performClick()
        assertTrue(AppHost.await { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rvDialog) != null })
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvDialog)
        // A fixed measure and layout make the RecyclerView create view holders; without them
        // findViewHolderForAdapterPosition finds no holder for position 2.
        rv.measure(0, 0)
        rv.layout(0, 0, 480, 2000)
        assertEquals(10, rv.adapter!!.itemCount)
        assertEquals("Oasis Bank", (rv.findViewHolderForAdapterPosition(2)!!.itemView as TextView).text.toString())
        // Tapping row 2 ("Oasis Bank") writes its name into the field, and the save below stores
        // bankId 3 for it.
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("Oasis Bank", field(R.id.etBankName).text.toString())

        field(R.id.etAccountName).setText("Sami K. Haddad")
        field(R.id.etAccountNumber).setText("5550001112223")
        // The confirm number differs in its last digit (…223 against …224), so the save must be
        // refused with account_number_not_matched.
        field(R.id.etConfirmAccountNumber).setText("5550001112224")
        field(R.id.etBankCode).setText("JO94CBJO0010000000000131000302")
        bank.findViewById<View>(R.id.btnSave).performClick()
        // Lets posted work run before the screen's texts are collected.
        AppHost.pass(100)
        assertTrue(AppHost.texts(bank).contains(bank.getString(R.string.account_number_not_matched)))
        field(R.id.etConfirmAccountNumber).setText("5550001112223")
        // The confirm number now matches and the IBAN is cut to 24 characters; this pair is
        // accepted and the screen closes.
        field(R.id.etBankCode).setText("JO94CBJO0010000000000131")
        bank.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(AppHost.await { bank.isFinishing })
        assertEquals(bank.getString(R.string.success_msg), toast())
        // The host's first owner must hold the bank id, account name, account number and IBAN that
        // were just entered.
        val a = server.owners[0].bank!!
        assertEquals(listOf(3, "Sami K. Haddad", "5550001112223", "JO94CBJO0010000000000131"), listOf(a.bankId, a.accountName, a.accountNumber, a.ibanNumber))
    }

    @Test
    fun changePasswordFromDrawer() {
        signIn()
        cacheCountries(server)
        val home = home().get()
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java, drawer(home, R.id.rlChangePass)).setup().get()
        // etNewPassword is the current-password field and etRePassword the new one, as the hints
        // checked below show.
        val current = change.findViewById<EditText>(R.id.etNewPassword)
        val new = change.findViewById<EditText>(R.id.etRePassword)
        assertEquals(listOf("Current password", "New password"), listOf(current.hint.toString(), new.hint.toString()))
        // Saving with both fields empty puts passwordError in the first error view and shows the
        // second error view.
        change.findViewById<View>(R.id.tvSave).performClick()
        assertEquals(change.getString(R.string.passwordError), change.findViewById<TextView>(R.id.tvPasswordError).text.toString())
        assertEquals(View.VISIBLE, change.findViewById<View>(R.id.tvRePasswordError).visibility)

        // "Owner@12" is one character short of the stored "Owner@123", so the host answers with
        // the old-password error.
        current.setText("Owner@12")
        new.setText("NewPass@9")
        change.findViewById<View>(R.id.tvSave).performClick()
        assertTrue(AppHost.await { toast() == "The old password is incorrect." })
        // Only the current password is corrected; "NewPass@9" stays in the new-password field from
        // the previous try.
        current.setText("Owner@123")
        change.findViewById<View>(R.id.tvSave).performClick()
        assertTrue(AppHost.await { change.isFinishing })
        assertEquals("Password changed successfully.", toast())
        // On success the screen finishes and starts HomeActivity.
        assertEquals(HomeActivity::class.java.name, shadowOf(change).nextStartedActivity.component!!.className)
        assertEquals("NewPass@9", server.owners[0].password)
    }
}
