/*
 * Robolectric unit tests for shared helpers. They cover the parameter maps sent to the server, the
 * connectivity check and the input rules. They also cover UTC-to-device date and time conversions,
 * number rounding and formatting, and null-tolerant text setters. Expected times are built with
 * SimpleDateFormat in the default time zone, so the assertions hold in any device zone.
 */
package com.telvodex

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.EditText
import android.widget.TextView
import com.telvodex.utils.RegExp
import com.telvodex.webapi.ApiUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import com.telvodex.utils.AppUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    @Test
    fun paramBuildersSendTheServerKeys() {
        // Keys match the server's names, and values keep their types: here every value is a
        // String.
        assertEquals(mapOf("dial_code" to "962", "mobile" to "791234567", "password" to "pw", "fcm_id" to "f", "device_id" to "d", "device_type" to "android", "account_type" to "owner"),
                ApiUtils.getSignInParams("962", "791234567", "pw", "f", "android", "d", "owner"))
        assertEquals(mapOf("user_id" to "1", "otp" to "0123", "password" to "pw", "fcm_id" to "f", "device_id" to "d", "device_type" to "android", "account_type" to "owner"),
                ApiUtils.getResetPasswordParams("1", "0123", "pw", "f", "android", "d", "owner"))
        // Unlike the sign-in maps, these ids and codes stay Int, so equality fails if a builder
        // turns them into text.
        assertEquals(mapOf("otp" to 123, "user_id" to 2, "device_id" to "d"), ApiUtils.getVerifyOtpParams(2, 123, "d"))
        assertEquals(mapOf("user_id" to 2), ApiUtils.resendOtpPrams(2))
        // dial_code 962 is an Int here, while getSignInParams takes and sends "962".
        assertEquals(mapOf("mobile" to "791234567", "dial_code" to 962), ApiUtils.getForgotPasswordParams(962, "791234567"))
        assertEquals(mapOf("device_id" to "d"), ApiUtils.getLogoutPram("d"))
        assertEquals(mapOf("country_id" to 1), ApiUtils.getCityList(1))
    }

    @Test
    fun internetOnWithoutMobileNetwork() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val cm = shadowOf(act.getSystemService(ConnectivityManager::class.java))
        // No mobile network but a connected Wi-Fi network still counts as online.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null)
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertTrue(AppUtils.isInternetOn(act, null, 1))
    }

    @Test
    fun validationRules() {
        // chkEmpty trims first, so whitespace-only text is empty while " a " is not.
        assertTrue(RegExp.chkEmpty(null) && RegExp.chkEmpty(" \t"))
        assertFalse(RegExp.chkEmpty(" a "))
        assertTrue(RegExp.isValidEmail("omar.n@mail.co"))
        // Rejected: an address whose domain lacks a dot and two or more trailing letters, and one
        // with a space instead of "@".
        assertFalse(RegExp.isValidEmail("omar@mail") || RegExp.isValidEmail("omar mail.com"))
        // Both ends of the 7-to-15-digit range pass; 6 digits, 16 digits and a letter fail.
        assertTrue(RegExp.isValidPhone("7912345") && RegExp.isValidPhone("123456789012345"))
        assertFalse(RegExp.isValidPhone("791234") || RegExp.isValidPhone("1234567890123456") || RegExp.isValidPhone("79123456a"))
        assertTrue(RegExp.isValidPASSWORD("abc123"))
        // Five characters is one short, and a space is refused even in a long password.
        assertFalse(RegExp.isValidPASSWORD("abc12") || RegExp.isValidPASSWORD("abc 1234"))
    }

    @Test
    fun dateAndTimeConversionsFromUtcToDeviceZone() {
        fun local(pattern: String, ms: Long) = SimpleDateFormat(pattern).apply { timeZone = TimeZone.getDefault() }.format(Date(ms))
        val at = 1709649000000L // 2024-03-05 14:30:00 UTC
        // The input string is read as UTC and printed in the device zone, so the expected value
        // comes from the same instant.
        assertEquals(local("dd MMM, yyyy hh:mm a", at), AppUtils.getDateTime("2024-03-05 14:30:00"))
        assertEquals(local("HH:mm", at), AppUtils.getTime("2024-03-05 14:30:00"))
        assertEquals(local("dd-MM-yyyy", at), AppUtils.getDate("2024-03-05 14:30:00"))
        assertEquals(local("dd-MM-yyyy", 1709596800000L), AppUtils.getDateByDate("2024-03-05"))
        assertEquals(local("hh:mm a", 52200000L), AppUtils.getTimeFromTime("14:30:00"))
        // getServerTime turns the local "hh:mm a" text back into "HH:mm:ss" server time, so the
        // round trip returns the input.
        assertEquals("14:30:00", AppUtils.getServerTime(AppUtils.getTimeFromTime("14:30:00")))
        assertEquals(local("dd MMM, yyyy hh:mm a", at), AppUtils.getUTCTime("Tue Mar 05 14:30:00 UTC 2024"))
        // Input that does not parse comes back unchanged, and an empty date gives "".
        assertEquals(listOf("soon", "", "25", "x"), listOf(AppUtils.getDateTime("soon"), AppUtils.getDateByDate(""), AppUtils.getServerTime("25"), AppUtils.getUTCTime("x")))
        val ymd = SimpleDateFormat("yyyy-MM-dd")
        assertEquals("05/03/2024", AppUtils.convertDateFormat("2024-03-05", ymd, SimpleDateFormat("dd/MM/yyyy")))
        // null and "NULL" both give "", and text that does not parse is returned as is.
        assertEquals(listOf("", "", "5th"), listOf(null, "NULL", "5th").map { AppUtils.convertDateFormat(it, ymd, ymd) })
    }

    @Test
    fun numberConversions() {
        // 2.5 rounds up to "3", not down to an even "2", and 1234.4 becomes "1234".
        assertEquals(listOf("3", "1234"), listOf(AppUtils.convertDoubleToString(2.5), AppUtils.convertDoubleToString(1234.4)))
        assertEquals(3.14, AppUtils.roundMathValueFromDouble(3.14159), 0.0)
        // Rounds to two decimals: 2.499 becomes 2.5 and 12.3456 becomes 12.35.
        assertEquals(2.5, AppUtils.roundMathValueFromDouble(2.499), 0.0)
        assertEquals(12.35, AppUtils.roundMathValueFromString("12.3456"), 0.0)
        // Non-numeric text is not caught, so the NumberFormatException reaches the caller.
        assertThrows(NumberFormatException::class.java) { AppUtils.roundMathValueFromString("abc") }
        // Formats with comma grouping and two decimals.
        assertEquals("1,234,567.89", AppUtils.decimalFormat.format(1234567.891))
    }

    @Test
    fun textHelpers() {
        val app = RuntimeEnvironment.getApplication()
        val tv = TextView(app)
        val et = EditText(app)
        // As in convertDateFormat, "NULL" counts as missing.
        assertEquals(listOf("", "", "x"), listOf(null, "NULL", "x").map { AppUtils.checkNull(it) })
        // A TextView given null shows "N/A" unless a default is passed, as in the next line.
        AppUtils.setText(tv, null); assertEquals("N/A", tv.text.toString())
        AppUtils.setText(tv, "", "none"); assertEquals("none", tv.text.toString())
        // On an EditText, "null" becomes empty and a null value takes the given default. "" stays
        // empty instead of taking the default, unlike the TextView above.
        AppUtils.setText(et, "null"); assertEquals("", et.text.toString())
        AppUtils.setText(et, null, "d"); assertEquals("d", et.text.toString())
        AppUtils.setText(et, "", "d"); assertEquals("", et.text.toString())
        // Non-string values are shown with toString(), so 12.0 keeps its ".0".
        AppUtils.setText(et, 12.0); assertEquals("12.0", et.text.toString())
        AppUtils.setTexts(tv, "a", "null", "b"); assertEquals("b", tv.text.toString())
        // The outer spaces and the doubled comma at the join are dropped, leaving one ", " between
        // the two parts.
        AppUtils.setTexts(tv, " Amman, ", ", Jordan "); assertEquals("Amman, Jordan", tv.text.toString())
        tv.text = "  x \n"
        // getText trims, and a null view gives "" rather than throwing.
        assertEquals(listOf("x", ""), listOf(AppUtils.getText(tv), AppUtils.getText(null as TextView?)))
    }
}
