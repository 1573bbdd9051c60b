/*
 * Robolectric tests of form validation on the bank details and change-password screens, and of the
 * AppUtils text helpers. Each bank case fills all five fields, taps save and reads the single
 * snackbar message shown. The cases differ from a passing set mostly in one field, so each names
 * the first rule that fails. Each test class instance starts its own stub server.
 */
package com.telvodex

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.telvodex.activities.BankDetailActivity
import com.telvodex.activities.ChangePasswordActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.telvodex.utils.AppUtils

@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {
    private val server = AppHost.start()

    @After fun stop() = server.shutdown()

    @Test
    fun bankValidationShowsFirstFailingRule() {
        val bank = Robolectric.buildActivity(BankDetailActivity::class.java).setup().get()
        // Fields are filled in the listed order. The snackbar text is read after pass(100), then
        // pass(3000) runs so the next case does not read this message.
        fun error(vararg v: String): String? {
            listOf(R.id.etBankName, R.id.etAccountName, R.id.etAccountNumber, R.id.etConfirmAccountNumber, R.id.etBankCode)
                    .forEachIndexed { i, id -> bank.findViewById<EditText>(id).setText(v[i]) }
            bank.findViewById<View>(R.id.btnSave).performClick()
            AppHost.pass(100)
            // Null when no snackbar view is found.
            val shown = bank.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()
            AppHost.pass(3000)
            return shown
        }
        val iban = "JO71CBJO0000000000001234"
        // Cases in order: blank bank name, blank account name, empty account number, a seven-digit
        // number in both fields, blank confirm, 12345678 against 12345679, empty bank code, and a
        // code with an extra 5. A lone space counts as missing.
        assertEquals(listOf(R.string.bank_name_required, R.string.account_name_required, R.string.account_number_required,
                R.string.account_number_invalid, R.string.confirm_account_number_required,
                R.string.account_number_not_matched, R.string.bank_code_required, R.string.iban_number_not_mateched).map { bank.getString(it) },
                listOf(error(" ", "A", "12345678", "12345678", iban), error("B", " ", "12345678", "12345678", iban),
                        error("B", "A", "", "12345678", iban), error("B", "A", "1234567", "1234567", iban), error("B", "A", "12345678", " ", iban),
                        error("B", "A", "12345678", "12345679", iban), error("B", "A", "12345678", "12345678", ""),
                        error("B", "A", "12345678", "12345678", iban + "5")))
    }

    @Test
    fun changePasswordValidation() {
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        // Returns each error view's text only while it is visible, and null otherwise.
        fun errors(current: String, new: String): List<String?> {
            change.findViewById<EditText>(R.id.etNewPassword).setText(current)
            change.findViewById<EditText>(R.id.etRePassword).setText(new)
            change.findViewById<View>(R.id.tvSave).performClick()
            return listOf(R.id.tvPasswordError, R.id.tvRePasswordError).map { id ->
                change.findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString() }
        }
        val empty = change.getString(R.string.passwordError)
        val invalid = change.getString(R.string.password_invalid)
        val confirm = change.getString(R.string.confirm_pass_error)
        // An empty password shows the empty error, and a blank confirm shows the confirm error.
        assertEquals(listOf(empty, confirm), errors("", " "))
        // abc12 fails the password rule. The confirm error stays hidden even though Secret1
        // differs.
        assertEquals(listOf(invalid, null), errors("abc12", "Secret1"))
        // A valid password with an empty confirm shows only the confirm error.
        assertEquals(listOf(null, confirm), errors("Owner@123", ""))
    }

    @Test
    fun setTextsAndCheckNull() {
        val context = RuntimeEnvironment.getApplication()
        // Each helper builds a fresh view, applies the setter and returns the resulting text.
        fun tv(set: (TextView) -> Unit) = TextView(context).also(set).text.toString()
        fun et(set: (EditText) -> Unit) = EditText(context).also(set).text.toString()
        // One-argument setText shows N/A for null and for NULL, but keeps an empty string empty.
        // With a default given, both empty and null show the default.
        assertEquals(listOf("N/A", "N/A", "", "Amman", "-", "-", "Irbid"), listOf(tv { AppUtils.setText(it, null) }, tv { AppUtils.setText(it, "NULL") },
                tv { AppUtils.setText(it, "") }, tv { AppUtils.setText(it, "Amman") }, tv { AppUtils.setText(it, "", "-") },
                tv { AppUtils.setText(it, "null", "-") }, tv { AppUtils.setText(it, "Irbid", "-") }))
        // On an EditText, Null gives an empty text. Null with default 0 gives 0, but an empty
        // string stays empty; a Double shows as 12.5, and a null Double gives empty.
        assertEquals(listOf("", "Zarqa", "0", "", "12.5", ""), listOf(et { AppUtils.setText(it, "Null") }, et { AppUtils.setText(it, "Zarqa") },
                et { AppUtils.setText(it, null, "0") }, et { AppUtils.setText(it, "", "0") }, et { AppUtils.setText(it, 12.5) },
                et { AppUtils.setText(it, null as Double?) }))
        // setTexts yields "Amman, Jordan" for those three parts and "b,c" for a, null and " b, ,c
        // ". It also strips bold markup, leaving Bold.
        assertEquals(listOf("Amman, Jordan", "b,c", "Bold"), listOf(tv { AppUtils.setTexts(it, "Amman", ", ", "Jordan") },
                tv { AppUtils.setTexts(it, "a", "null", " b, ,c ") }, tv { AppUtils.setTexts(it, "<b>Bold</b>") }))
        // checkNull turns null and any casing of null into an empty string, and returns other
        // strings unchanged.
        assertEquals(listOf("", "", "x", ""), listOf(AppUtils.checkNull(null), AppUtils.checkNull("nULL"), AppUtils.checkNull("x"), AppUtils.checkNull("")))
    }
}
